/*
 * A full-screen player for a local video file, passed in as the "path" extra, built on
 * IjkMediaPlayer. The player prepares asynchronously, starts itself once ready, and draws onto the
 * SurfaceView's surface when that surface reports a change. IjkPlayerController does the seeking
 * and the once-a-second time refresh, and reports back through onUpdateTimeText. The activity
 * tracks two flags, controlView and isPlaying, which decide which views are visible. Tapping the
 * control area toggles the controls. The play, pause and seek-bar listeners keep the player, the
 * controller and these flags in step.
 */
package com.renvofen.jlcam.player.ijk

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.renvofen.jlcam.R
import com.renvofen.jlcam.ui.home.album.MediaStorage

import tv.danmaku.ijk.media.player.IjkMediaPlayer

class AviPlayerActivity : AppCompatActivity() {

    /**
     * True while the time texts, seek bar and play/pause button are shown.
     */
    private var controlView = false

    private lateinit var ijkPlayer: IjkMediaPlayer

    /**
     * The play state as this activity last set it; it picks which button setControlViewDisplay
     * shows.
     */
    private var isPlaying = false

    private lateinit var playerController: IjkPlayerController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.BLACK

        setContentView(R.layout.activity_avi_player)

        val path = intent?.getStringExtra("path")
        // A missing or empty path closes the activity before any player or listener is created.
        if (path == null || path.isEmpty()) {
            finish()
            return
        }
        findViewById<ImageButton>(R.id.openButton).setOnClickListener {
            MediaStorage.view(this, path, true)
        }

        ijkPlayer = IjkMediaPlayer()
        ijkPlayer.setDataSource(path)
        // Preparation runs in the background; playback begins in the prepared listener below, not
        // here.
        ijkPlayer.prepareAsync()
        findViewById<SurfaceView>(R.id.surfaceView).holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder?) {}
            // Android calls surfaceChanged at least once after surfaceCreated, so the surface is
            // attached here and surfaceCreated is left empty.
            override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
                ijkPlayer.setSurface(holder?.surface)
            }

            override fun surfaceDestroyed(holder: SurfaceHolder?) {
                // Pauses only; the player is released in onDestroy.
                ijkPlayer.pause()
            }
        })
        ijkPlayer.setOnPreparedListener {
            it.start()
            // Only records the state at this point, because the controls start hidden.
            playOrPause(true)
        }
        // Every player error shows the same short toast.
        ijkPlayer.setOnErrorListener { _, _, _ ->
            Toast.makeText(this, resources.getString(R.string.play_error), Toast.LENGTH_SHORT).show()
            false
        }
        playerController = IjkPlayerController(ijkPlayer, object : IjkPlayerController.Event {
            // The controller calls this every second while the controls are shown, and once after
            // each seek or completion.
            override fun onUpdateTimeText(position: String, duration: String, progress: Int) {
                findViewById<TextView>(R.id.positionTextView).text = position
                findViewById<TextView>(R.id.durationTextView).text = duration
                findViewById<SeekBar>(R.id.seekBar).progress = progress
            }
        })

        findViewById<ConstraintLayout>(R.id.playControllerAreaView).setOnClickListener {
            setControlViewDisplay(!controlView)
            // The controller's one-second refresh runs only while the controls are visible.
            if (controlView) {
                playerController.onShow()
            } else {
                playerController.onHide()
            }
        }
        findViewById<ImageView>(R.id.playButton).setOnClickListener {
            playOrPause(true)
            // The controller's play() also stops the refresh, which fits with the controls being
            // hidden on the next line.
            playerController.play()
            setControlViewDisplay(false)
        }
        findViewById<ImageView>(R.id.pauseButton).setOnClickListener {
            playOrPause(false)
            // The controls stay visible, but pause() stops the refresh, so the times freeze until
            // the next show or seek.
            playerController.pause()
        }
        ijkPlayer.setOnCompletionListener {
            playOrPause(false)

            // At the end the controls are shown with the bar at 0, and onCompletion() rewinds the
            // player to the start.
            setControlViewDisplay(true)
            findViewById<SeekBar>(R.id.seekBar).progress = 0
            playerController.onCompletion()
        }
        findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, byUser: Boolean) {
                // Progress set from onUpdateTimeText does not count as a user change, so the
                // refresh never triggers a seek.
                if (byUser) {
                    playerController.onSeek(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                playerController.onSeekStart()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                playerController.onSeekStop()
            }
        })
        findViewById<ImageButton>(R.id.closeButton).setOnClickListener {
            finish()
        }
    }

    /**
     * The button views are only swapped while the controls are visible; when hidden, both stay
     * gone.
     */
    private fun playOrPause(isPlaying: Boolean) {
        this.isPlaying = isPlaying

        if (controlView) {
            findViewById<ImageView>(R.id.playButton).visibility = if (isPlaying) View.GONE else View.VISIBLE
            findViewById<ImageView>(R.id.pauseButton).visibility = if (isPlaying) View.VISIBLE else View.GONE
        }
    }

    /**
     * Only the button that matches isPlaying is toggled, so isPlaying must be current before this
     * is called. For example, if playing and display is false, only the pause button is hidden.
     */
    private fun setControlViewDisplay(display: Boolean) {
        findViewById<TextView>(R.id.positionTextView).visibility = if (display) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.durationTextView).visibility = if (display) View.VISIBLE else View.GONE
        findViewById<SeekBar>(R.id.seekBar).visibility = if (display) View.VISIBLE else View.GONE
        if (isPlaying) {
            findViewById<ImageView>(R.id.pauseButton).visibility = if (display) View.VISIBLE else View.GONE
        } else {
            findViewById<ImageView>(R.id.playButton).visibility = if (display) View.VISIBLE else View.GONE
        }
        controlView = display
    }

    companion object {

        /**
         * The only shown way to launch this activity; onCreate requires the "path" extra set here.
         */
        fun open(context: Context, path: String) {
            val intent = Intent(context, AviPlayerActivity::class.java).apply {
                putExtra("path", path)
            }
            context.startActivity(intent)
        }
    }

    /**
     * The controller is released after the player, which only removes its pending refresh from the
     * main handler.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Both stay unset when the activity finished early for lack of a path
        if (::ijkPlayer.isInitialized) ijkPlayer.release()
        if (::playerController.isInitialized) playerController.release()
    }
}
