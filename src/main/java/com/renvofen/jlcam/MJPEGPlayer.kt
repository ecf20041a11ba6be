/*
 * Plays an MJPEG stream fetched over HTTP by drawing each decoded frame onto a SurfaceView's
 * surface from one background thread. setDisplay hooks the callback into the holder. Playback
 * starts once play has set readyPlay and a surface exists, whichever happens last. stop or surface
 * destruction clears readyPlay so the loop ends. surface and readyPlay are shared by the UI thread
 * and the worker, and the player's own monitor keeps a frame draw and the surface release from
 * overlapping.
 */
package com.renvofen.jlcam

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.Surface
import android.view.SurfaceHolder

import java.io.BufferedInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.Future

class MJPEGPlayer {
    @Volatile
    var surface: Surface? = null
    var source: String? = null

    /**
     * One thread, so a newly submitted display task waits until the previous loop has returned.
     */
    private val threadPool = Executors.newFixedThreadPool(1)
    private var displayFuture: Future<*>? = null

    @Volatile
    private var readyPlay = false

    private val callback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder?) {
            surface = holder?.surface
            // Covers play having been called before the surface existed.
            if (readyPlay) {
                workDisplayThread()
            }
        }

        override fun surfaceChanged(
            holder: SurfaceHolder?,
            format: Int,
            width: Int,
            height: Int
        ) {

        }

        override fun surfaceDestroyed(holder: SurfaceHolder?) {
            stop()
            // Waits for a frame being drawn, so the surface is never released under a locked canvas.
            synchronized(this@MJPEGPlayer) {
                surface?.release()
                surface = null
            }
        }
    }

    private fun workDisplayThread() {
        // The future is kept so stop and release can cancel it, interrupting the worker.
        displayFuture = threadPool.submit(object : Runnable {
            override fun run() {
                this@MJPEGPlayer.display()
            }
        })
    }

    fun release() {
        // Final: after shutdownNow the pool rejects any new display task.
        displayFuture?.cancel(true)
        threadPool.shutdownNow()
    }

    fun setDisplay(holder: SurfaceHolder) {
        holder.addCallback(callback)
    }

    fun play() {
        readyPlay = true
        if (surface != null) {
            workDisplayThread()
        }
    }

    fun stop() {
        readyPlay = false
        displayFuture?.cancel(true)
    }

    private fun display() {
        // With no source set, the task ends without opening a connection.
        if (source.isNullOrEmpty()) {
            return
        }
        val stream: MjpegStream
        val urlConnection: HttpURLConnection
        try {
            urlConnection = URL(source).openConnection() as HttpURLConnection
            val inStream = BufferedInputStream(urlConnection.inputStream)
            stream = MjpegStream(inStream)
        } catch (e: Exception) {
            println("播放失败：$e")
            return
        }

        var canvas :Canvas
        var bitmap:Bitmap?
        try {
            while (readyPlay) {
                // The frame is read before the canvas is locked, so a slow stream never holds the
                // surface that surfaceDestroyed waits to release.
                bitmap = stream.readMjpegFrame()
                synchronized(this) {
                    // When the surface has been destroyed, let yields null and the ?: break after
                    // the block ends the loop.
                    surface?.let { currentSurface ->
                        canvas = currentSurface.lockCanvas(null)
                        bitmap?.let {
                            // Drawn at the top-left without scaling; a null frame still posts the
                            // locked canvas untouched.
                            canvas.drawBitmap(it, 0f, 0f, Paint())
                        }
                        currentSurface.unlockCanvasAndPost(canvas)
                    }
                } ?: break
            }
        } finally {
            // Stopping, cancelling or a failed read closes the stream and its connection.
            urlConnection.disconnect()
        }
    }
}
