/*
 * Drives an IjkMediaPlayer for the player screen and turns its position into time strings and a
 * 0–100 progress value. While the controls are shown, a Runnable on the main looper reports these
 * through Event once a second. Seeking works as a sequence: onSeekStart pauses and remembers
 * whether playback was running, onSeek moves the player, and onSeekStop resumes only if it was.
 */
package com.renvofen.jlcam.player.ijk

import android.os.Handler
import android.os.Looper

import java.util.Formatter
import java.util.Locale

import tv.danmaku.ijk.media.player.IjkMediaPlayer

class IjkPlayerController(private val ijkPlayer: IjkMediaPlayer, private val event: Event) {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Whether the player was playing when the current seek drag began.
     */
    private var lastSeekPlayState = false
    private var seekState = false

    /**
     * The format StringBuilder and Formatter.
     */
    private val formatBuilder = StringBuilder()

    /**
     * Writes into formatBuilder, so stringForTime clears the builder before each use and reuses
     * both.
     */
    private val formatter = Formatter(formatBuilder, Locale.getDefault())

    /**
     * Re-posts itself every 1000 ms until onHide removes it.
     */
    private val updateRunnable: Runnable = object : Runnable {
        override fun run() {
            updateDuration()
            mainHandler.postDelayed(this, 1000)
        }
    }

    /**
     * A position of -1 means read it from the player. The percentage is position over duration;
     * for example, 30000 of 120000 ms gives 25.
     */
    fun updateDuration(position: Long = -1) {
        val currentPosition = if (position == -1L) ijkPlayer.currentPosition else position
        val duration = ijkPlayer.duration
        event.onUpdateTimeText(
            stringForTime(currentPosition),
            stringForTime(duration),
            Math.round(currentPosition.toFloat() / duration * 100)
        )
    }

    fun play() {
        onHide()
        ijkPlayer.start()
    }

    fun pause() {
        onHide()
        ijkPlayer.pause()
    }

    fun onShow() {

        // Removing first means repeated calls never leave two refresh loops running.
        mainHandler.removeCallbacks(updateRunnable)
        mainHandler.post(updateRunnable)
    }

    fun onHide() {
        mainHandler.removeCallbacks(updateRunnable)
    }

    fun onCompletion() {
        // pause() also stops the refresh, so the reported 0 position stays on screen.
        pause()
        ijkPlayer.seekTo(0)
        updateDuration(0)
    }

    fun onSeek(progress: Int) {
        // Maps 0–100 back to milliseconds; for example, 50 with a 200000 ms duration seeks to
        // 100000.
        val newPosition = (progress / 100f * ijkPlayer.duration).toLong()
        ijkPlayer.seekTo(newPosition)
        updateDuration(newPosition)
        println("===============seekState:$seekState")

    }

    fun onSeekStart() {
        seekState = true
        // Read before pausing, because the pause makes isPlaying false.
        lastSeekPlayState = ijkPlayer.isPlaying
        this.pause()
    }

    fun onSeekStop() {
        seekState = false
        if (lastSeekPlayState) {
            // play() clears the refresh, so onShow restarts it afterwards.
            this.play()
            onShow()
        }
    }

    fun release() {
        onHide()
    }

    /**
     * Hours show only when nonzero. For example, 3725000 ms gives 1:02:05, and 95000 ms gives
     * 01:35.
     */
    private fun stringForTime(timeMs: Long): String {
        val totalSeconds = timeMs / 1000
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600
        formatBuilder.setLength(0)
        return if (hours > 0) formatter.format(
            "%d:%02d:%02d",
            hours,
            minutes,
            seconds
        )
            .toString() else formatter.format("%02d:%02d", minutes, seconds).toString()
    }

    /**
     * Implemented by the activity to show the times and the seek-bar progress.
     */
    interface Event {

        fun onUpdateTimeText(position: String, duration: String, progress: Int)
    }
}
