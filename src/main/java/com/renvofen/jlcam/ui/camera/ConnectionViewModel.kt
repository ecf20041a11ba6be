/*
 * Runs WifiCamera requests in the scope inherited from LiveCoroutineScope and reports each outcome
 * through a Boolean callback. connection switches the camera mode. powerOff sends its request only
 * when isCameraAP reports the camera network, and lastClickTime throttles repeated power-off taps.
 */
package com.renvofen.jlcam.ui.camera

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import com.renvofen.jlcam.app.AppContext
import com.renvofen.jlcam.camera.WifiCamera
import com.renvofen.jlcam.coroutine.LiveCoroutineScope

import kotlinx.coroutines.launch

class ConnectionViewModel(owner: LifecycleOwner) : LiveCoroutineScope(owner) {

    fun isCameraAP(context: Context) = WifiCamera.isCameraAP(context)

    fun connection(mode: String, block: (success: Boolean) -> Unit) {
        scope.launch {
            block(WifiCamera.setMode(mode).success)
        }.invokeOnCompletion {
            // If the job ends with an exception or is cancelled, block is called with false here.
            if (it != null) block(false)
        }
    }

    private var lastClickTime = 0L

    fun powerOff(block: (success: Boolean) -> Unit) {
        // Taps within a second of the last one are rejected
        if (System.currentTimeMillis() - lastClickTime <= 1000) {
            block(false)
            lastClickTime = System.currentTimeMillis()
            return
        }
        when (isCameraAP(AppContext.get())) {
            // Off the camera network nothing is sent, and block is not called at all.
            false -> return
            true -> {
                // Stamped at the tap too, so a second tap during the request is rejected.
                lastClickTime = System.currentTimeMillis()
                scope.launch {
                    block(WifiCamera.powerOff())
                    // Stamped again after the reply, so a tap within a second of the result is
                    // also rejected.
                    lastClickTime = System.currentTimeMillis()
                }
            }
        }
    }
}
