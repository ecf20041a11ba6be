/*
 * Shows a live MJPEG stream from a Wi-Fi camera and lets the user switch between photo and video
 * mode, take photos, start and stop recording, and open the album or settings. Clicks go through
 * onActionChange and onActionClick, which disable the three controls, dim them to half alpha and
 * then call the view model. The view model's modeChangeEvent and actionEvent observers re-enable
 * the controls, so each request locks them until its result arrives. Video results set the action
 * button's selected state, and onActionClick reads that state to decide whether the next record
 * call starts or stops recording. onConfigurationChanged switches between a portrait layout with
 * toolbar and album button and a landscape full-screen layout where tapping the preview shows or
 * hides the controls.
 */
package com.renvofen.jlcam.ui.camera.copy

import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.drawable.DrawableCompat
import com.renvofen.jlcam.R
import com.renvofen.jlcam.camera.CameraMode
import com.renvofen.jlcam.camera.ResultX
import com.renvofen.jlcam.camera.WifiCamera
import com.renvofen.jlcam.ex.Time
import com.renvofen.jlcam.player.MJPEGPlayerView
import com.renvofen.jlcam.ui.camera.CameraActionButton
import com.renvofen.jlcam.ui.camera.album.CameraAlbumActivity
import com.renvofen.jlcam.ui.camera.settings.CameraSettingsActivity
import m.mifan.rtspclient.mjpeg.MjpegPlayer
import kotlin.math.abs

class CameraPreviewActivity : AppCompatActivity() {

    /**
     * Decor view flags saved when full screen is entered and restored when portrait returns. The
     * value stays 0 until landscape is first entered, so a portrait change before that sets the
     * flags to 0.
     */
    private var lastSystemUiVisibility = 0
    /**
     * Built on first use without locking, since this class only reaches it from onCreate and view
     * callbacks.
     */
    private val viewModel: CameraPreviewViewModel by lazy(LazyThreadSafetyMode.NONE) {
        CameraPreviewViewModel(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.copy_activity_camera_preview)
        window.navigationBarColor = Color.BLACK

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.menu_camera_preview)
        // Every menu item opens settings because the clicked item is never checked. Returning
        // false reports the click as not consumed.
        findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener {
            startActivity(Intent(this@CameraPreviewActivity, CameraSettingsActivity::class.java))
            return@setOnMenuItemClickListener false
        }

        //actionButton action init
        this.actionButtonInit()

        //mjpeg player init
        findViewById<MJPEGPlayerView>(R.id.playerView)
            .setSource(WifiCamera.getVideoStreamUrl())
        // The spinner is visible only while the player reports loading as true.
        findViewById<MJPEGPlayerView>(R.id.playerView).setEventListener(object : MjpegPlayer.Event {
            override fun onLoadingState(loading: Boolean) {
                findViewById<ProgressBar>(R.id.loadingView).visibility =
                    if (loading) View.VISIBLE else View.GONE

            }

        })

        // refresh stream event
        WifiCamera.streamRefreshEvent.observe(this) {
            // A null value is only logged and does not call startPlayback.
            if (it != null) {
                findViewById<MJPEGPlayerView>(R.id.playerView).startPlayback()
            }
            println("url>>>>>$it")
        }

        // The view model calls this with a time value, which Time.formatTime turns into the
        // duration label's text.
        viewModel.recTimerResult = {
            findViewById<TextView>(R.id.recDurationView).text = Time.formatTime(it)
        }

        // Ends the lock set by onActionChange, making all three controls enabled and fully opaque
        // again whatever the event carries.
        viewModel.modeChangeEvent.observe(this) {
            findViewById<CameraActionButton>(R.id.actionButton).apply {
                isEnabled = true
                alpha = 1f
            }
            findViewById<ImageView>(R.id.actionCapture).apply {
                isEnabled = true
                alpha = 1f
            }
            findViewById<ImageView>(R.id.actionVideo).apply {
                isEnabled = true
                alpha = 1f
            }
        }

        //observe action result
        viewModel.actionEvent.observe(this) {
            // The controls are unlocked before the result is checked, so a Fail result also leaves
            // them usable.
            findViewById<CameraActionButton>(R.id.actionButton).apply {
                isEnabled = true
                alpha = 1f
            }
            findViewById<ImageView>(R.id.actionCapture).apply {
                isEnabled = true
                alpha = 1f
            }
            findViewById<ImageView>(R.id.actionVideo).apply {
                isEnabled = true
                alpha = 1f
            }
            if (it is ResultX.Success) {
                // For video, data.start tells whether recording now runs. With start true the
                // button is selected, the duration label shows, and the capture icon and album
                // button hide. With start false all of these reverse.
                if (it.data.mode == CameraMode.VIDEO) {

                    findViewById<CameraActionButton>(R.id.actionButton).isSelected =
                        it.data.start
                    findViewById<ImageView>(R.id.actionCapture).visibility =
                        if (!it.data.start) View.VISIBLE else View.GONE
                    findViewById<TextView>(R.id.recDurationView).visibility =
                        if (it.data.start) View.VISIBLE else View.GONE
                    findViewById<ImageButton>(R.id.albumButton).visibility =
                        if (!it.data.start) View.VISIBLE else View.GONE
                }
                // Success in either mode shows the response's success flag and status code. A null
                // response prints null for both values.
                Toast.makeText(
                    this,
                    "success:${it.data.response?.success} , code:${it.data.response?.statusCode}",
                    Toast.LENGTH_SHORT
                ).show()
            } else if (it is ResultX.Fail) {
                Toast.makeText(
                    this,
                    "failed:${it.error}",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        //touchOutsideEvent
        findViewById<View>(R.id.touchOutsideView).setOnClickListener {
            // Reachable only while touchOutsideView is visible, which onConfigurationChanged
            // allows only outside portrait.
            touchOutsideEvent()
        }

        findViewById<View>(R.id.actionExitFullView).setOnClickListener {
            // Uses the same back handling as the system back key.
            onBackPressed()
        }

        // Creation does not call onConfigurationChanged, so a launch that is already in landscape
        // calls it here with a landscape Configuration. This hides the toolbar and enters full
        // screen from the start.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Configuration().apply {
                orientation = Configuration.ORIENTATION_LANDSCAPE
                onConfigurationChanged(this)
            }
        }
    }

    private fun touchOutsideEvent() {
        // The action button is toggled first, and the two mode icons then copy its new visibility,
        // so all three show or hide together. Reordering these steps would make the icons follow
        // the old state.
        findViewById<CameraActionButton>(R.id.actionButton).visibility =
            if (findViewById<CameraActionButton>(R.id.actionButton).visibility == View.VISIBLE) {
                View.GONE
            } else {
                View.VISIBLE
            }
        findViewById<ImageView>(R.id.actionCapture).visibility =
            if (findViewById<CameraActionButton>(R.id.actionButton).visibility == View.VISIBLE) {
                View.VISIBLE
            } else {
                View.GONE
            }

        findViewById<ImageView>(R.id.actionVideo).visibility =
            if (findViewById<CameraActionButton>(R.id.actionButton).visibility == View.VISIBLE) {
                View.VISIBLE
            } else {
                View.GONE
            }

    }

    /**
     * Stops the stream and locks the controls until modeChangeEvent fires. The preview becomes
     * 16:9 for video and 4:3 for photo. In this class only the streamRefreshEvent observer calls
     * startPlayback again.
     */
    private fun onActionChange(action: Int) {
        findViewById<MJPEGPlayerView>(R.id.playerView).stopPlayback()
        findViewById<CameraActionButton>(R.id.actionButton).apply {
            isEnabled = false
            alpha = 0.5f
        }
        findViewById<ImageView>(R.id.actionCapture).apply {
            isEnabled = false
            alpha = 0.5f
        }
        findViewById<ImageView>(R.id.actionVideo).apply {
            isEnabled = false
            alpha = 0.5f
        }
        // ACTION_CAPTURE is photo capture, anything else is treated as video
        if (action != CameraActionButton.ACTION_CAPTURE) {
            findViewById<MJPEGPlayerView>(R.id.playerView).setViewRatio(16f / 9f)
            viewModel.changeMode(CameraMode.VIDEO)
        } else {
            findViewById<MJPEGPlayerView>(R.id.playerView).setViewRatio(4f / 3f)
            viewModel.changeMode(CameraMode.PHOTO)
        }
    }

    private fun onActionClick() {
        findViewById<CameraActionButton>(R.id.actionButton).apply {
            isEnabled = false
            alpha = 0.5f
        }
        findViewById<ImageView>(R.id.actionCapture).apply {
            isEnabled = false
            alpha = 0.5f
        }
        findViewById<ImageView>(R.id.actionVideo).apply {
            isEnabled = false
            alpha = 0.5f
        }
        // In record mode isSelected is true while recording runs, so its negation picks the
        // request. For example, an unselected button leads to record(true), which starts
        // recording, and a selected one leads to record(false).
        if (findViewById<CameraActionButton>(R.id.actionButton).action != CameraActionButton.ACTION_CAPTURE) {
            viewModel.record(!findViewById<CameraActionButton>(R.id.actionButton).isSelected)
        } else {
            viewModel.capture()
        }
    }

    /*********************************************************************************
     ** action button
     */
    private fun actionButtonInit() {
        findViewById<CameraActionButton>(R.id.actionButton).setOnClickListener {
            onActionClick()
        }

        findViewById<ImageView>(R.id.actionCapture).setOnClickListener {
            actionModeButtonSelect(CameraActionButton.ACTION_CAPTURE)
        }

        findViewById<ImageView>(R.id.actionVideo).setOnClickListener {
            actionModeButtonSelect(CameraActionButton.ACTION_RECORD)
        }

        findViewById<ImageButton>(R.id.albumButton).setOnClickListener {
            startActivity(Intent(this, CameraAlbumActivity::class.java))
        }
    }

    /**
     * ACTION_CAPTURE is photo and ACTION_RECORD is video; the chosen mode's icon is tinted primary
     * and the other white.
     */
    private fun actionModeButtonSelect(action: Int) {
        // The action is stored on the button so that onActionChange reads it here and
        // onActionClick reads it on later clicks. Choosing the mode that is already active still
        // stops the stream and sends changeMode again.
        findViewById<CameraActionButton>(R.id.actionButton).action = action
        onActionChange(findViewById<CameraActionButton>(R.id.actionButton).action)
        // Any action other than ACTION_RECORD is tinted as photo mode. mutate() gives each icon
        // its own drawable state, so the tint does not spread to other users of the same drawable
        // resource.
        if (action != CameraActionButton.ACTION_RECORD) {
            //takephoto
            DrawableCompat.setTintList(
                findViewById<ImageView>(R.id.actionCapture).drawable.mutate(),
                ColorStateList.valueOf(resources.getColor(R.color.primary))
            )
            DrawableCompat.setTintList(
                findViewById<ImageView>(R.id.actionVideo).drawable.mutate(),
                ColorStateList.valueOf(Color.WHITE)
            )
        } else {
            //movie
            DrawableCompat.setTintList(
                findViewById<ImageView>(R.id.actionVideo).drawable.mutate(),
                ColorStateList.valueOf(resources.getColor(R.color.primary))
            )
            DrawableCompat.setTintList(
                findViewById<ImageView>(R.id.actionCapture).drawable.mutate(),
                ColorStateList.valueOf(Color.WHITE)
            )
        }
    }

    /**
     * Returns the horizontal distance in pixels between the centres of the receiver and the
     * argument, using left positions in parent coordinates. For example, left 0 and width 100 give
     * 50, left 200 and width 100 give 250, and the result is 200.
     */
    private fun View.getDistance(view: View): Int {
        val x = left + width / 2
        val y = view.left + view.width / 2
        return abs(x - y)
    }


    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // A null config changes nothing. The toolbar's visibility is set first, and the other
        // three views follow it. Portrait shows the toolbar and album button and hides the touch
        // and exit views, and every other orientation does the opposite.
        if (newConfig != null) {
            findViewById<Toolbar>(R.id.toolbar).visibility =
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) View.VISIBLE
                else View.GONE
            findViewById<ImageButton>(R.id.albumButton).visibility =
                if (findViewById<Toolbar>(R.id.toolbar).visibility == View.VISIBLE) View.VISIBLE
                else View.GONE

            findViewById<View>(R.id.touchOutsideView).visibility =
                if (findViewById<Toolbar>(R.id.toolbar).visibility == View.VISIBLE) View.GONE
                else View.VISIBLE
            findViewById<View>(R.id.actionExitFullView).visibility =
                if (findViewById<Toolbar>(R.id.toolbar).visibility == View.VISIBLE) View.GONE
                else View.VISIBLE


            if (findViewById<View>(R.id.actionExitFullView).visibility == View.VISIBLE) {
                // The current flags are saved before the immersive flags replace them, so that
                // portrait can bring them back later.
                lastSystemUiVisibility = window.decorView.systemUiVisibility
                window.decorView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            } else {
                // Leaving full screen restores the saved flags and forces all three controls
                // visible, undoing any hide made by touchOutsideEvent.
                window.decorView.systemUiVisibility = lastSystemUiVisibility
                findViewById<CameraActionButton>(R.id.actionButton).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.actionCapture).visibility =
                    if (findViewById<CameraActionButton>(R.id.actionButton).visibility == View.VISIBLE) View.VISIBLE
                    else View.GONE

                findViewById<ImageView>(R.id.actionVideo).visibility =
                    if (findViewById<CameraActionButton>(R.id.actionButton).visibility == View.VISIBLE) View.VISIBLE
                    else View.GONE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
