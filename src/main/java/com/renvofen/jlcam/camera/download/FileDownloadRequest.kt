/*
 * Downloads one task's URL with HttpURLConnection into a ".temp" file beside the target, on
 * whatever thread runs it. The temp file is renamed onto the target only when its size equals the
 * reported content length. Progress and completion go through MainEvent, which posts them to the
 * main looper. The volatile cancel flag is checked before connecting and after every read. The
 * early-exit paths and the normal path each post one completion.
 */
package com.renvofen.jlcam.camera.download

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.BufferedOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class FileDownloadRequest(val task: FileDownload.Task, event: Event) : Runnable {

    @Volatile
    var cancel: Boolean = false

    /**
     * Read buffer of 3 MiB (3 × 1024 × 1024 bytes), allocated anew for each download.
     */
    private val BUFFERSIZE = 3145728

    private val mainEvent = MainEvent(task.url, task.save, event)

    override fun run() {
        download()
    }

    private fun log(msg: String) {
        Log.d(this::class.java.simpleName, "============>>>$msg")
    }

    private fun download() {
        if (cancel) {
            mainEvent.postComplete(IllegalStateException("by cancel"))
            return
        }
        val connection: HttpURLConnection
        try {
            connection = URL(task.url).openConnection() as HttpURLConnection
        } catch (e: Exception) {
            e.printStackTrace()
            log("文件下载失败：$e")
            mainEvent.postComplete(e)
            return
        }
        // This must be set before reading responseCode, since that call connects and headers can't
        // be added afterwards.
        connection.addRequestProperty("Connection", "close")
        val responseCode = try {
            connection.responseCode
        } catch (e: Exception) {
            log("文件下载失败：$e")
            mainEvent.postComplete(e)
            return
        }
        if (responseCode != HttpURLConnection.HTTP_OK) {
            log("文件下载失败：responseCode=$responseCode")
            connection.disconnect()
            mainEvent.postComplete(IllegalStateException("responseCode = $responseCode"))
            return
        }

        // contentLength is -1 when unknown. If the header is also missing, the length becomes 0,
        // so any non-empty body then fails the final length check.
        var length = connection.contentLength.toLong()
        if (length == -1L) {
            length = connection.getHeaderField("Content-Length")?.toLongOrNull() ?: 0
        }
        log("文件长度：$length")

        // The body goes to a temp file that replaces the target only if its length matches
        val save = File("${task.save.absolutePath}.temp")

        var input: InputStream? = null
        var exception: Exception? = null
        var error: Throwable? = null
        var os: BufferedOutputStream? = null
        try {
            input = connection.inputStream
            os = BufferedOutputStream(FileOutputStream(save))
            val data = ByteArray(BUFFERSIZE)
            var len: Int
            var sum: Long = 0
            var progress = -1
            // Reading ends when read returns -1 at end of stream or when cancel is set. A chunk
            // read just as cancel turns true is not written.
            while (input.read(data).also { len = it } > 0 && !cancel) {
                sum += len
                // For example, 1,572,864 bytes read of 3,145,728 rounds to 50. Progress is posted
                // only when this rounded percentage changes.
                val current = Math.round(sum * 1.0f / length * 100)
                if (current != progress) mainEvent.postProgress(
                    current,
                    sum,
                    length
                )
                progress = current
                os.write(data, 0, len)
            }
            // Cancellation becomes an exception, so the partial file is discarded by the length
            // check below.
            if (cancel) throw IllegalStateException("by cancel")
        } catch (e: Exception) {
            e.printStackTrace()
            log("文件下载失败：$e")
            exception = e
        } catch (e: Throwable) {
            error = e
        }
        // Closing the buffered stream flushes it, so the length check below sees every written
        // byte.
        os?.let { safeClose(it) }
        input?.let { safeClose(it) }
        // A size mismatch, including a cancelled or failed partial download, discards the temp
        // file and completes with an error.
        if (save.length() != length) {
            exception = exception ?: IllegalStateException("length ${save.length()} != $length")
            save.delete()
            log("文件下载失败：长度不一致>>> 本地：${save.length()} , 远程：$length")
        } else {
            log("文件下载成功：${task.url} >>> ${task.save.absolutePath}")
            save.renameTo(task.save)
        }
        mainEvent.postComplete(exception)
        // The throwable is rethrown on the executor thread only after completion has been posted.
        error?.run { throw this }
    }

    /**
     * Close failures are ignored, so a failing output stream doesn't stop the input from being
     * closed.
     */
    private fun safeClose(closeable: Closeable) {
        try {
            closeable.close()
        } catch (e: Exception) {
        }
    }

    /**
     * Progress values are kept in volatile fields behind one shared Runnable. If several posts
     * queue up before the main thread runs, each run reports the latest values instead of every
     * step.
     */
    class MainEvent(private val url: String, private val save: File, private val event: Event) {

        @Volatile
        private var progress: Int = 0

        @Volatile
        private var readSize: Long = 0

        @Volatile
        private var size: Long = 0

        private val handler = Handler(Looper.getMainLooper())
        private val runnable: Runnable = object : Runnable {
            override fun run() {
                event.onDownloadProgress(url, progress, readSize, size)
            }
        }

        fun postProgress(progress: Int, readSize: Long, size: Long) {
            this.progress = progress;this.readSize = readSize;this.size = size
            handler.post(runnable)
        }

        fun postComplete(error: Exception?) {
            // Each completion gets its own Runnable, so its error can't be overwritten the way
            // progress values can.
            handler.post(object:Runnable{
                override fun run() {
                    event.onDownloadComplete(url, save, error)
                }
            })
        }
    }

    /**
     * Implementations are called on the main thread.
     */
    interface Event {
        fun onDownloadProgress(
            url: String,
            progress: Int,
            readSize: Long,
            size: Long
        )

        fun onDownloadComplete(url: String, save: File, error: Exception?)
    }

}
