package com.renvofen.jlcam.camera

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.renvofen.jlcam.ex.observeDestroy

/**
 * Brands whose phones report the access point as the DHCP server rather than as the gateway.
 */
val MOBILE_BRAND = listOf("HUAWEI", "HONOR")

val deviceBrand: String get() = Build.BRAND.uppercase()

class WifiHelper(context: Context) {
    private val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    /**
     * The access point's address in dotted form: the gateway, or the DHCP server when gateway is
     * false.
     */
    fun getWifiAddress(gateway: Boolean): String {
        val dhcp = wifiManager.dhcpInfo ?: return ""
        val ip = if (gateway) dhcp.gateway else dhcp.serverAddress
        return "${ip and 0xFF}.${ip shr 8 and 0xFF}.${ip shr 16 and 0xFF}.${ip shr 24 and 0xFF}"
    }
}

private fun wifiRequest() = NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build()

/**
 * Sends the app's traffic over Wi-Fi, so the camera's access point is used even though it has no
 * internet.
 */
fun bindToWifi(context: Context) {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    cm.requestNetwork(wifiRequest(), object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            cm.bindProcessToNetwork(network)
        }
    })
}

/**
 * Reports on the main thread when Wi-Fi is lost, with whether the screen is in front, until the
 * owner is destroyed.
 */
class WifiObserver(context: Context, event: Event) {
    interface Event {
        fun onLost(visible: Boolean)
    }

    init {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val handler = Handler(Looper.getMainLooper())
        val owner = context as LifecycleOwner
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onLost(network: Network) {
                handler.post { event.onLost(owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) }
            }
        }
        cm.registerNetworkCallback(wifiRequest(), callback)
        owner.observeDestroy { cm.unregisterNetworkCallback(callback) }
    }
}
