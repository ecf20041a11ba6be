/*
 * Stand-in for the native IjkMediaPlayer, a video renderer that no package serves here. It renders
 * nothing: it reads the duration from the AVI file's main header and keeps the play state and
 * position on the clock, with the calls and listeners that the app uses.
 */
package tv.danmaku.ijk.media.player

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Surface
import android.view.SurfaceHolder

import java.io.File
import java.io.RandomAccessFile

class IjkMediaPlayer {
    fun interface OnPreparedListener {
        fun onPrepared(mp: IjkMediaPlayer)
    }

    fun interface OnCompletionListener {
        fun onCompletion(mp: IjkMediaPlayer)
    }

    fun interface OnErrorListener {
        fun onError(mp: IjkMediaPlayer, what: Int, extra: Int): Boolean
    }

    private val handler = Handler(Looper.getMainLooper())
    private var path: String? = null
    private var preparedListener: OnPreparedListener? = null
    private var completionListener: OnCompletionListener? = null
    private var errorListener: OnErrorListener? = null
    private var startPosition = 0L
    private var startTime = 0L
    private val complete = Runnable { pause(); completionListener?.onCompletion(this) }

    var isPlaying = false
        private set

    var duration = 0L
        private set

    val currentPosition: Long
        get() = if (isPlaying) minOf(duration, startPosition + SystemClock.uptimeMillis() - startTime) else startPosition

    fun setDataSource(path: String?) {
        this.path = path
    }

    /**
     * The holder is ignored in this stub, so nothing is drawn, unlike ijkplayer, which renders the
     * video onto the given surface.
     */
    fun setDisplay(holder: SurfaceHolder?) {
    }

    /**
     * The surface is ignored here as well.
     */
    fun setSurface(surface: Surface?) {
    }

    fun setOnPreparedListener(listener: OnPreparedListener) {
        preparedListener = listener
    }

    fun setOnCompletionListener(listener: OnCompletionListener) {
        completionListener = listener
    }

    fun setOnErrorListener(listener: OnErrorListener) {
        errorListener = listener
    }

    /** Reads dwMicroSecPerFrame and dwTotalFrames from the AVI's avih chunk. */
    fun prepareAsync() {
        handler.post {
            try {
                RandomAccessFile(File(path ?: ""), "r").use { f ->
                    f.seek(32)
                    val microSecPerFrame = Integer.reverseBytes(f.readInt()).toLong()
                    f.seek(48)
                    val frames = Integer.reverseBytes(f.readInt()).toLong()
                    duration = microSecPerFrame * frames / 1000
                }
                preparedListener?.onPrepared(this)
            } catch (e: Exception) {
                errorListener?.onError(this, 1, 0)
            }
        }
    }

    fun start() {
        if (isPlaying) return
        if (startPosition >= duration) startPosition = 0
        startTime = SystemClock.uptimeMillis()
        isPlaying = true
        handler.postDelayed(complete, duration - startPosition)
    }

    fun pause() {
        startPosition = currentPosition
        isPlaying = false
        handler.removeCallbacks(complete)
    }

    fun seekTo(position: Long) {
        val playing = isPlaying
        pause()
        startPosition = position.coerceIn(0, duration)
        if (playing) start()
    }

    /**
     * This stub only pauses, whereas the real player also frees its native resources.
     */
    fun release() {
        pause()
    }
}
