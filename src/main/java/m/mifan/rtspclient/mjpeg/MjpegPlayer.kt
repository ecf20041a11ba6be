/*
 * Plays an MJPEG stream onto a SurfaceHolder's surface by reading frames on one background thread
 * and drawing the decoded bitmaps through Display. Playback needs both start(), which sets
 * readyPlay, and surfaceCreated, which sets surfaceReady, so whichever of the two comes second
 * submits the worker. setDisplay must run first so the surface callback is registered. Each new
 * worker is preceded by clearing the previous runnable's work flag, and loading changes reach
 * Event on the main thread.
 */
package m.mifan.rtspclient.mjpeg

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder

import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import m.mifan.mjpegplayer.Display
import m.mifan.mjpegplayer.mjpeg.DefaultInStreamDelegate
import m.mifan.mjpegplayer.mjpeg.InStreamDelegate

class MjpegPlayer(private val streamDelegate: InStreamDelegate = DefaultInStreamDelegate()) {

    private var event: Event? = null
    /**
     * With a single thread, a newly submitted runnable begins only after the previous run() has
     * returned.
     */
    private val threadPool: ExecutorService = Executors.newSingleThreadExecutor()
    private var readyPlay = false
    private var surfaceHolder: SurfaceHolder? = null
    private var dataSource: String? = null// 数据源
    private var surfaceReady = false //显示区域是否就绪
    private var displayRunnable: DisplayRunnable? = null

    private val display = Display() //渲染

    /**
     * The check is strict, so a packet of exactly 5000 bytes is also dropped.
     */
    private val dropFrameSize = 5000 //如果数据包不大于这个值, 认为数据错误而丢弃

    private val dropFrameMinDuration = 100 //跳过帧后, 在这段时间(毫秒)内收到的帧不显示

    fun getDataSource(): String? {
        return dataSource
    }

    fun setDataSource(dataSource: String?) {
        this.dataSource = dataSource
    }

    fun getEvent(): Event? {
        return event
    }

    fun setEvent(event: Event?) {
        this.event = event
    }

    interface Event {
        fun onLoadingState(loading: Boolean)
    }

    /**
     * Loading is reported at once, even when no surface exists yet and nothing is submitted.
     */
    @Synchronized
    fun start() {
        event?.onLoadingState(true)
        readyPlay = true
        if (surfaceReady) {
            workThread(dataSource, surfaceHolder?.surface)
        }
    }

    /**
     * readyPlay is cleared here, so a later surfaceCreated will not restart playback.
     */
    @Synchronized
    fun stop() {
        readyPlay = false
        displayRunnable?.work = false
    }

    /**
     * readyPlay stays set, so the next surfaceCreated restarts playback without another start().
     */
    @Synchronized
    private fun stopBySurfaceDestroyed() {
        displayRunnable?.work = false
    }

    /**
     * Throws IllegalArgumentException for an empty source or a null surface; with readyPlay false
     * it only stops the current worker.
     */
    private fun workThread(source: String?, surface: Surface?) {
        if (source.isNullOrEmpty() || surface == null) {
            throw IllegalArgumentException("dataSource or surface is null or empty")
        }
        displayRunnable?.work = false

        if (readyPlay) {
            val runnable = DisplayRunnable(source, surface)
            displayRunnable = runnable
            threadPool.submit(runnable)
        }

    }

   /**
    * An inner class, so it shares the player's streamDelegate, display, event and uiHandler.
    */
   inner class DisplayRunnable(private val source: String, private val surface: Surface) : Runnable {

        // Stopping also releases the stream so a blocked read returns
        @Volatile
        var work = true
            set(value) {
                field = value
                if (!value) {
                    inStream?.release()
                }
            }
        private var inStream: MjpegInputStream? = null

        @Volatile
        var isRunning = false
            private set

        override fun run() {

            println("================")

            // The stream is requested at most twice; if the second attempt fails, its exception is
            // dropped and stream stays null.
            var stream: InputStream? = null
            try {
                stream = streamDelegate.getStream(source)
            } catch (e: Exception) {
                e.printStackTrace()
                try {
                    println("================ stream retry")
                    stream = streamDelegate.getStream(source)
                } catch (e: Exception) {
                }

            }

            if (stream == null) {
                println("================ stream ==null")
                // Ends the loading state, so the listener is not left waiting for frames.
                uiHandler.post {
                    event?.onLoadingState(false)
                }
                return
            }
            inStream = MjpegInputStream(BufferedInputStream(stream))

            var bmpData: ByteArray? = null
            var bitmap: Bitmap? = null
            // Starting at 0 means the first good frame is never held back by the drop window.
            var lastFrameTime = 0L
            // Starts true to match start()'s loading report, so the first good frame posts false
            // exactly once.
            var isWaitingLoading = true

            isRunning = true
            while (work) {
                try {
                    bmpData = inStream?.getFrame()
                } catch (e: Exception) {
                    if (!work) {
                        e.printStackTrace()
                    }
                    // The stream failed or ended: playback stops instead of redrawing the last frame.
                    break
                }

                if (bmpData != null && bmpData.size > dropFrameSize) {

                    // The window runs from the last bad packet. A 3000-byte packet at 1000 ms sets
                    // lastFrameTime to 1000; a large frame at 1050 ms is dropped (50 < 100), and
                    // one at 1120 ms is shown.
                    if (System.currentTimeMillis() - lastFrameTime < dropFrameMinDuration) {
                        println("================放弃显示当前帧")
                        continue
                    }

                    if (isWaitingLoading) {
                        uiHandler.post {
                            event?.onLoadingState(false)
                        }
                        isWaitingLoading = false
                    }
                } else {
                    println("================跳过帧")
                    lastFrameTime = System.currentTimeMillis()
                    // Loading true is posted only once per run of bad packets, not for each one.
                    if (!isWaitingLoading) {
                        isWaitingLoading = true
                        uiHandler.post {
                            event?.onLoadingState(true)
                        }
                    }
                    continue
                }

                try {
                    // A null result for undecodable data is caught below; running out of memory
                    // ends the loop.
                    bitmap = BitmapFactory.decodeStream(BufferedInputStream(ByteArrayInputStream(bmpData)))
                } catch (e: OutOfMemoryError) {
                    e.printStackTrace()
                    break
                } catch (e: Exception) {
                    e.printStackTrace()
                    println("================图片解析异常")
                }

                if (bitmap == null || bitmap.isRecycled) {
                    continue
                }


                try {
                    // While the surface is invalid, frames are decoded but not drawn, and the loop
                    // goes on.
                    if (surface.isValid) {
                        display.drawBitmap(bitmap)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    break
                }

            }

            isRunning = false
            inStream?.release()
        }
    }

    /**
     * Removing the callback first means that calling this twice with the same holder does not
     * register it twice.
     */
    fun setDisplay(surfaceHolder: SurfaceHolder) {
        surfaceHolder.removeCallback(callback)
        surfaceHolder.addCallback(callback)
        this.surfaceHolder = surfaceHolder
    }

    /**
     * Bound to the main looper, so onLoadingState always runs on the UI thread.
     */
    private val uiHandler = Handler(Looper.getMainLooper())

    private val callback = object : SurfaceHolder.Callback {

        override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {

        }

        // The surface goes to Display before surfaceReady is set and the worker is launched.
        override fun surfaceCreated(holder: SurfaceHolder) {
            display.setSurface(holder.surface)
            surfaceReady = true
            workThread(dataSource, holder.surface)
        }

        // The native surface is released first, then the worker is told to stop.
        override fun surfaceDestroyed(holder: SurfaceHolder?) {
            display.releaseSurface()
            stopBySurfaceDestroyed()
            surfaceReady = false
        }
    }
}
