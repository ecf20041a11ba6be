/*
 * Application subclass that keeps the application context in a static field, then sets up
 * preferences, Wi-Fi binding and the exception handler, in that order.
 */
package com.renvofen.jlcam.app

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import com.renvofen.jlcam.CachException
import com.renvofen.jlcam.Preferences
import com.renvofen.jlcam.camera.bindToWifi

open class AppContext : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = applicationContext
        Preferences.init(this)
        bindToWifi(this)
        CachException().attach(this)
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private lateinit var instance: Context

        @JvmStatic
        fun get(): Context {
            // Calling this before onCreate has run throws UninitializedPropertyAccessException,
            // because instance is lateinit.
            return instance
        }
    }
}
