/*
 * Keeps app settings in one private SharedPreferences file, reached through the application
 * context that init stores. init must run before any getter or setter, since every call reads the
 * lateinit context.
 */
package com.renvofen.jlcam

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

@SuppressLint("StaticFieldLeak")
object Preferences {
    private const val NAME = "_Preferences"

    private lateinit var context: Context
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    private fun getSharePreferences(): SharedPreferences {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
    }

    private var defaultSaveToAlbum: Boolean = false

    fun setDefaultSaveToAlbum(value: Boolean) {
        defaultSaveToAlbum = value
        val editor = getSharePreferences().edit()
        // The key is the property's name, defaultSaveToAlbum; the getter reads the stored value,
        // not the field.
        editor.putBoolean(::defaultSaveToAlbum.name, value)
        editor.apply()
    }

    fun getDefaultSaveToAlbum(): Boolean {
        return getSharePreferences().getBoolean(::defaultSaveToAlbum.name, false)
    }

    /**
     * The camera's address on its access point; a test or a start on this machine points it at
     * 127.0.0.1.
     */
    fun getCameraAddress(): String {
        // A missing key returns the built-in default address; a stored null falls back to an empty
        // string.
        return getSharePreferences().getString("cameraAddress", "192.168.1.8") ?: ""
    }

    fun setCameraAddress(value: String) {
        getSharePreferences().edit().putString("cameraAddress", value).apply()
    }
}
