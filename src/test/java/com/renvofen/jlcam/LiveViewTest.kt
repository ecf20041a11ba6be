/*
 * Runs the camera preview activity's live stream against a stub camera. createSurface gives the
 * player view a surface that Robolectric does not supply, and mjpegPlayer reads the player the
 * view holds. The test switches modes, records a video while the timer runs, takes a photo, opens
 * the album and settings pages, and turns to landscape. Each mode switch must stop the stream and
 * reopen it, as seen through the stub's count of opened streams. The finally block stops playback
 * and the stub even when an assertion fails.
 */
package com.renvofen.jlcam

import android.content.res.Configuration
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.renvofen.jlcam.player.MJPEGPlayerView
import com.renvofen.jlcam.ui.camera.album.CameraAlbumActivity
import com.renvofen.jlcam.ui.camera.copy.CameraPreviewActivity
import com.renvofen.jlcam.ui.camera.settings.CameraSettingsActivity
import m.mifan.rtspclient.mjpeg.MjpegPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Robolectric's SurfaceView never creates its surface and its holder has none: hand the view's
 * player a holder with one, as a device's holder keeps, and tell its callbacks that it exists.
 */
fun createSurface(view: SurfaceView) {
    val fake = shadowOf(view).fakeSurfaceHolder
    val surface = Surface(SurfaceTexture(0))
    // Delegates every SurfaceHolder call to Robolectric's fake holder except getSurface, which
    // returns the surface made above.
    val holder = object : SurfaceHolder by fake {
        override fun getSurface() = surface
    }
    // The player is given the holder before the callbacks fire, so it already has the display when
    // surfaceCreated arrives.
    mjpegPlayer(view).setDisplay(holder)
    // Copies the callback list before iterating, so a callback that adds or removes itself during
    // surfaceCreated cannot disturb the loop.
    fake.callbacks.toList().forEach { it.surfaceCreated(holder) }
}

/** The MjpegPlayer that a player view keeps to itself. */
fun mjpegPlayer(view: SurfaceView) = view.javaClass.getDeclaredField("player").apply { isAccessible = true }.get(view) as MjpegPlayer

@RunWith(RobolectricTestRunner::class)
class LiveViewTest {

    @Test
    fun playsTheStreamRecordsWithTheTimerCapturesAndGoesFullScreen() {
        val camera = TestCamera.start()
        val activity = Robolectric.buildActivity(CameraPreviewActivity::class.java).setup().get()
        val player = activity.findViewById<MJPEGPlayerView>(R.id.playerView)
        try {
            createSurface(player)
            waitUntil { activity.findViewById<View>(R.id.loadingView).visibility == View.GONE }
            // A mode switch stops the stream: the player must open it again and show its frames.
            fun switchMode(button: Int, mode: String) {
                // Count of streams opened before the click. The wait needs it to rise, which
                // proves the stream was opened again after the switch.
                val opened = camera.streamsOpened
                activity.findViewById<View>(button).performClick()
                waitUntil {
                    camera.mode == mode && activity.findViewById<View>(R.id.actionButton).isEnabled &&
                        camera.streamsOpened > opened && activity.findViewById<View>(R.id.loadingView).visibility == View.GONE
                }
            }

            switchMode(R.id.actionVideo, "VideoCapture")
            activity.findViewById<View>(R.id.actionButton).performClick()
            // The button turning selected and the stub reporting recording are awaited together,
            // so the timer has started before it is read.
            waitUntil { camera.recording && activity.findViewById<View>(R.id.actionButton).isSelected }
            val duration = activity.findViewById<TextView>(R.id.recDurationView)
            assertEquals(View.VISIBLE, duration.visibility)
            // Advances the main looper by 2.5 seconds. The timer must then read 00:02, so it shows
            // completed seconds only.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
            assertEquals("00:02", duration.text.toString())
            activity.findViewById<View>(R.id.actionButton).performClick()
            // Stopping must leave exactly one file on the stub and the action button enabled
            // again.
            waitUntil { !camera.recording && camera.files.size == 1 && activity.findViewById<View>(R.id.actionButton).isEnabled }
            assertEquals(View.GONE, duration.visibility)

            switchMode(R.id.actionCapture, "PhotoCapture")
            activity.findViewById<View>(R.id.actionButton).performClick()
            waitUntil { camera.files.size == 2 }
            // The two files must report type 2 first and type 1 second.
            assertEquals(listOf(2, 1), camera.files.map { it.type })
            switchMode(R.id.actionVideo, "VideoCapture")

            activity.findViewById<View>(R.id.albumButton).performClick()
            assertEquals(CameraAlbumActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_settings, 0)
            assertEquals(CameraSettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

            // Only the configuration callback is called; the activity is not recreated, so the
            // same instance must hide the toolbar and show the exit-full-screen button.
            activity.onConfigurationChanged(Configuration().apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
            assertEquals(View.GONE, activity.findViewById<View>(R.id.toolbar).visibility)
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.actionExitFullView).visibility)
            assertFalse(activity.isFinishing)
        } finally {
            player.stopPlayback()
            camera.stop()
        }
    }
}
