/*
 * Exercises the video players on a 30-frame AVI written to the album folder before each test, and
 * the live MJPEG player. It covers the AVI player screen's controls, the start of a test screen,
 * and the loading states the AVI and live-stream views report through their MjpegPlayer. It also
 * covers the player closing its HTTP connection when stopped, and Glide taking a video's first
 * frame as its thumbnail. loadingStates hooks a view's player and collects its loading flags, so
 * each wait compares the whole sequence seen so far.
 */
package com.renvofen.jlcam

import android.content.Intent
import android.graphics.SurfaceTexture
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.Surface
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.renvofen.jlcam.camera.WifiCamera
import com.renvofen.jlcam.player.AVIPlayerView
import com.renvofen.jlcam.player.MJPEGPlayerView
import com.renvofen.jlcam.player.ijk.AviPlayerActivity
import m.mifan.rtspclient.mjpeg.MjpegPlayer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.camera.StubCamera
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    /**
     * Frame i is built by StubCamera.jpeg(i); frames[0] is also the one the thumbnail test expects
     * back.
     */
    private val frames = List(30) { StubCamera.jpeg(it) }
    private lateinit var avi: File

    @Before
    fun setUp() {
        avi = File(TestCamera.albumFolder(), "clip.AVI").apply { writeBytes(StubCamera.avi(frames)) }
    }

    @Test
    fun aviPlayerScreenPlaysPausesSeeksOpensAndCloses() {
        val context = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        AviPlayerActivity.open(context, avi.path)
        val intent = shadowOf(context).nextStartedActivity
        val activity = Robolectric.buildActivity(AviPlayerActivity::class.java, intent).setup().get()
        idle()
        activity.findViewById<View>(R.id.playControllerAreaView).performClick()
        idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.pauseButton).visibility)
        // The 30-frame clip must read as 00:03 long.
        assertEquals("00:03", activity.findViewById<TextView>(R.id.durationTextView).text.toString())

        activity.findViewById<View>(R.id.pauseButton).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.playButton).visibility)
        val seekBar = activity.findViewById<SeekBar>(R.id.seekBar)
        // Calls the listener directly as if the user dragged to 50, which must show a position of
        // 00:01.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 50, true)
        assertEquals("00:01", activity.findViewById<TextView>(R.id.positionTextView).text.toString())

        activity.findViewById<View>(R.id.playButton).performClick()
        // Playing hides the controls; after two seconds of looper time they show again with the
        // bar at progress 0.
        assertEquals(View.GONE, seekBar.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.VISIBLE, seekBar.visibility)
        assertEquals(0, seekBar.progress)

        activity.findViewById<View>(R.id.openButton).performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        activity.findViewById<View>(R.id.closeButton).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun playerTestScreenStarts() {
        val context = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        Main3Activity.start(context, avi.path)
        val activity = Robolectric.buildActivity(Main3Activity::class.java, shadowOf(context).nextStartedActivity).setup().get()
        idle()
        assertFalse(activity.isFinishing)
    }

    /** The loading states that the view's player reports, as they come. */
    private fun loadingStates(view: SurfaceView) = mutableListOf<Boolean>().also { states ->
        mjpegPlayer(view).setEvent(object : MjpegPlayer.Event {
            override fun onLoadingState(loading: Boolean) {
                states.add(loading)
            }
        })
    }

    @Test
    fun aviPlayerViewPlaysTheFileFrameByFrame() {
        val activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        val view = AVIPlayerView(activity)
        val loading = loadingStates(view)
        view.setDataSource(avi.path)
        createSurface(view)
        try {
            // Loading must be reported on and then off, once each, before the view is released.
            waitUntil { loading == listOf(true, false) }
        } finally {
            view.release()
        }
    }

    @Test
    fun liveStreamPlaybackStopsWhenTheStreamEndsAndStopsLoadingWhenNothingAnswers() {
        val camera = TestCamera.start()
        val activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        val view = MJPEGPlayerView(activity)
        val loading = loadingStates(view)
        try {
            view.setSource(WifiCamera.getVideoStreamUrl())
            createSurface(view)
            waitUntil { loading == listOf(true, false) }
        } finally {
            // Stopping the stub ends the stream, after which the display worker must stop by
            // itself.
            camera.stop()
        }
        // displayRunnable is private, so reflection reads it in order to watch isRunning.
        val worker = MjpegPlayer::class.java.getDeclaredField("displayRunnable").apply { isAccessible = true }.get(mjpegPlayer(view)) as MjpegPlayer.DisplayRunnable
        waitUntil { !worker.isRunning }
        view.startPlayback()
        // Starting again after the worker stopped must report a second loading on and off.
        waitUntil { loading == listOf(true, false, true, false) }
        view.stopPlayback()
    }

    @Test
    fun mjpegPlayerHangsUpWhenStopped() {
        // Port 0 lets the system pick a free loopback port, read back through localPort, with a
        // backlog of one connection.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            val player = MJPEGPlayer()
            player.source = "http://127.0.0.1:${server.localPort}/"
            player.surface = Surface(SurfaceTexture(0))
            player.play()
            server.accept().use { socket ->
                socket.soTimeout = 5000
                val out = socket.getOutputStream()
                fun part() = out.write("--frame\r\nContent-length: ${frames[0].size}\r\n\r\n".toByteArray() + frames[0] + "\r\n".toByteArray())
                out.write("HTTP/1.1 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=frame\r\n\r\n".toByteArray())
                part()
                player.stop()
                part()
                // The request is read to its end, which comes when the player closes the connection.
                val input = socket.getInputStream()
                while (input.read() >= 0) {
                }
            }
            player.release()
        }
    }

    @Test
    fun videoThumbnailIsTheFirstFrame() {
        val activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        val cover = ImageView(activity)
        // Laying the view out at 160 by 120 gives Glide a target size to load into.
        cover.layout(0, 0, 160, 120)
        GlideApp.with(activity).load(Uri.parse(avi.path)).dontTransform().into(cover)
        waitUntil { cover.drawable is BitmapDrawable }
        // Robolectric records the bytes a bitmap was decoded from, so the thumbnail must come from
        // exactly the first frame's bytes.
        assertArrayEquals(frames[0], shadowOf((cover.drawable as BitmapDrawable).bitmap).createdFromBytes)
    }
}
