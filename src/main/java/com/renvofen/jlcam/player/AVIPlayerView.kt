/*
 * MjpegPlayer asks its delegate for a stream by URL. Here that URL is the file path, and
 * AviPartStream turns the file into the multipart form the player parses. The stream keeps one
 * part in memory. When that part is drained, it pulls the next JPEG from MjpegInputStream, waits,
 * and wraps the frame with a boundary and a Content-length header.
 */
package com.renvofen.jlcam.player

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView

import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.EOFException
import java.io.FileInputStream
import java.io.InputStream

import m.mifan.mjpegplayer.mjpeg.InStreamDelegate
import m.mifan.rtspclient.mjpeg.MjpegInputStream
import m.mifan.rtspclient.mjpeg.MjpegPlayer

/**
 * Plays a local MJPEG AVI file through MjpegPlayer, as MJPEGPlayerView plays the camera's stream:
 * the file's frames are handed on as multipart parts, one every FRAME_INTERVAL ms, from the start
 * again after the last one.
 */
class AVIPlayerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr) {

    private val player = MjpegPlayer(object : InStreamDelegate {
        override fun getStream(url: String): InputStream = AviPartStream(url)
    })

    init {
        player.setDisplay(holder)
    }

    fun setDataSource(path: String) {
        // The path is handed to the player before start, which later passes it to getStream as the
        // URL.
        player.setDataSource(path)
        player.start()
    }

    fun release() {
        player.stop()
    }

    private class AviPartStream(private val path: String) : InputStream() {
        private var frames = open()
        /**
         * count holds the number of frames read since the file was last opened, which decides
         * whether end of file should loop.
         */
        private var count = 0
        private var part = ByteArrayInputStream(ByteArray(0))
        @Volatile
        private var closed = false

        private fun open() = MjpegInputStream(BufferedInputStream(FileInputStream(path)))

        /**
         * At end of file the reader is released and null is returned, so nextPart decides whether
         * to reopen.
         */
        private fun readFrame(): ByteArray? = try {
            frames.getFrame(true).also { count++ }
        } catch (e: EOFException) {
            frames.release()
            null
        }

        private fun nextPart(): Boolean {
            if (closed) return false
            // count > 0 means this pass produced frames, so the file is reopened to loop from the
            // start. A file with no frames leaves count at 0 and ends the stream instead of
            // reopening forever.
            val frame = readFrame() ?: if (count > 0) {
                frames = open()
                count = 0
                readFrame()
            } else {
                null
            } ?: return false
            // Sleeping 40 ms before each part paces output at about 25 parts a second.
            Thread.sleep(FRAME_INTERVAL)
            // A 1000-byte frame becomes the boundary and "Content-length: 1000" header followed by
            // those 1000 bytes.
            part = ByteArrayInputStream("\r\n--frame\r\nContent-length: ${frame.size}\r\n\r\n".toByteArray() + frame)
            return true
        }

        /**
         * Returns -1 only once nextPart fails, that is after close or for a file with no frames.
         */
        override fun read(): Int {
            while (true) {
                val b = part.read()
                if (b >= 0) return b
                if (!nextPart()) return -1
            }
        }

        override fun close() {
            closed = true
            frames.release()
        }
    }

    companion object {
        private const val FRAME_INTERVAL = 40L
    }
}
