/*
 * A SurfaceView that shows an MJPEG stream fetched over HTTP with OkHttp, and whose height follows
 * its width through a ratio. The MjpegPlayer draws into the view's own SurfaceHolder, which is
 * handed over at construction. The player asks its delegate for a stream whenever it needs one.
 * setSource stores the URL and starts playback straight away.
 */
package com.renvofen.jlcam.player

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView

import java.io.InputStream

import m.mifan.mjpegplayer.mjpeg.InStreamDelegate
import m.mifan.rtspclient.mjpeg.MjpegPlayer

import okhttp3.OkHttpClient
import okhttp3.Request

class MJPEGPlayerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr) {

    /**
     * Width divided by height, used by onMeasure; it defaults to 16:9.
     */
    private var viewRatio = 16.0f / 9.0f
    private val okHttpClient = OkHttpClient()
    private val player = MjpegPlayer(object : InStreamDelegate {
        override fun getStream(url: String): InputStream? {
            // Drop any running stream before opening the new one
            okHttpClient.dispatcher().cancelAll()
            // The call runs synchronously on whatever thread the player uses; a null body gives a
            // null stream.
            return okHttpClient.newCall(Request.Builder().url(url).build()).execute().body()?.byteStream()
        }
    })

    init {
        player.setDisplay(holder)
    }

    fun setEventListener(event: MjpegPlayer.Event) {
        player.setEvent(event)
    }

    fun setViewRatio(ratio: Float) {
        viewRatio = ratio
        requestLayout()
    }

    fun startPlayback() {
        player.start()
    }

    fun stopPlayback() {
        player.stop()
    }

    fun setSource(url: String?) {
        if (url != null) {
            player.setDataSource(url)
            startPlayback()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // For example, a 1080 px width with the 16:9 default gives 607.5, which is rounded to 608.
        val height = width / viewRatio
        setMeasuredDimension(width, Math.round(height))
    }
}
