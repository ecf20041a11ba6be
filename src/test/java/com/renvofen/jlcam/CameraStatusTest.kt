/*
 * Drives the camera preview screen against a stub camera holding two photos and one video, and
 * checks the status the screen shows: file counts, battery level, used space, a preview frame and
 * the Storage mode. It then checks the refresh action. A confirmed refresh within three seconds of
 * the previous one saves nothing to the album folder. One made after the wait saves the previous
 * frame there as a file. The stub started by the test is stopped in tearDown.
 */
package com.renvofen.jlcam

import android.os.Looper
import android.text.format.Formatter
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.renvofen.jlcam.ui.camera.CameraPreviewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.camera.StubCamera
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CameraStatusTest {
    /**
     * lateinit because the test assigns it, and tearDown calls stop on it, which throws if a test
     * failed before assigning it.
     */
    private lateinit var camera: StubCamera

    @After
    fun tearDown() = camera.stop()

    @Test
    fun showsTheCardFilesBatteryAndFrameAndSavesThePreviousFrameOnRefresh() {
        camera = TestCamera.start(photos = 2, videos = 1)
        val album = TestCamera.albumFolder()
        val activity = Robolectric.buildActivity(CameraPreviewActivity::class.java).setup().get()
        val photos = activity.findViewById<TextView>(R.id.photoCountValueView)
        val image = activity.findViewById<ImageView>(R.id.previewImageView)
        // Both the photo count text and the preview drawable are awaited, so the status and the
        // first frame have both arrived before any assertion.
        waitUntil { photos.text.isNotEmpty() && image.drawable != null }
        assertEquals("2", photos.text.toString())
        assertEquals("1", activity.findViewById<TextView>(R.id.videoCountValueView).text.toString())
        assertEquals("100%", activity.findViewById<TextView>(R.id.batteryValueView).text.toString())
        assertEquals(100, activity.findViewById<ProgressBar>(R.id.freeBatteryProgressBar).progress)
        // Used space is the sum of the stub files' sizes rounded down to a multiple of 512. The
        // integer division runs before the Long multiply, so 1300 bytes gives 1300 / 512 = 2, then
        // 2 * 512 = 1024.
        val used = camera.files.sumOf { it.data.size } / 512 * 512L
        assertEquals(Formatter.formatFileSize(activity, used), activity.findViewById<TextView>(R.id.usedSpaceValueView).text.toString())
        assertEquals("Storage", camera.mode)

        // Within three seconds of the last refresh a new one is dropped, and nothing is saved
        activity.findViewById<View>(R.id.actionRefreshButton).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(0, album.list()!!.size)

        // the throttle reads the wall clock, which may be Robolectric's or the real one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        Thread.sleep(3000)
        activity.findViewById<View>(R.id.actionRefreshButton).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The button must be clickable again as well as the file present, so the refresh has
        // finished before the folder is listed.
        waitUntil { album.list()!!.isNotEmpty() && activity.findViewById<View>(R.id.actionRefreshButton).isClickable }
        // single fails unless exactly one file starts with preview_img_ and is longer than 5000
        // bytes.
        assertNotNull(album.listFiles()!!.single { it.name.startsWith("preview_img_") && it.length() > 5000 })
    }
}
