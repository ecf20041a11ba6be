/*
 * Counts seconds on the main looper. tick reports the current count, increments it and reposts
 * itself one second later, and startCount removes any pending tick before it resets the count to
 * 0.
 */
package com.renvofen.jlcam.camera

import android.os.Handler
import android.os.Looper

class CountCallback(val onCount: (Int) -> Unit)

/**
 * Counts whole seconds from startCount() and reports each on the main thread, 0 first.
 */
class CountTimerWrapper {
    var countCallback: CountCallback? = null
    private val handler = Handler(Looper.getMainLooper())
    private var seconds = 0

    private val tick = object : Runnable {
        override fun run() {
            countCallback?.onCount?.invoke(seconds)
            seconds++
            handler.postDelayed(this, 1000)
        }
    }

    fun startCount() {
        // Removing the pending tick first keeps a second startCount from running two tick chains
        // that would each report.
        stopCount()
        seconds = 0
        handler.post(tick)
    }

    fun stopCount() {
        handler.removeCallbacks(tick)
    }
}
