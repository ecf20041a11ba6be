package com.renvofen.jlcam

import android.app.Application
import android.util.Log

import com.renvofen.jlcam.ex.LogCach

/**
 * Writes uncaught exceptions through LogCach and saves them, then hands them to the handler that
 * was there before.
 */
class CachException : Thread.UncaughtExceptionHandler {
    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    fun attach(application: Application) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        LogCach.write(Log.getStackTraceString(e))
        try {
            LogCach.save()
        } finally {
            defaultHandler?.uncaughtException(t, e)
        }
    }
}
