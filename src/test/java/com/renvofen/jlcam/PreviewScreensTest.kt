/*
 * Robolectric tests that open the time and date dialogs and two album preview screens, act through
 * clicks and menu items, and check the texts and results. Each dialog is read with
 * ShadowDialog.getLatestDialog right after the click that opens it. The last test works against
 * StubCamera, which it starts first and stops in finally, and it polls with waitUntil while the
 * app's background work runs.
 */
package com.renvofen.jlcam

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.renvofen.jlcam.ui.camera.album.CameraAlbumAdapter
import com.renvofen.jlcam.ui.camera.album.CameraAlbumFragment
import com.renvofen.jlcam.ui.camera.album.CameraAlbumActivity
import com.renvofen.jlcam.ui.camera.album.CopyCameraMediaPreviewFragment
import com.renvofen.jlcam.ui.camera.album.PreviewActivity
import com.renvofen.jlcam.ui.camera.settings.sub.DatePreferencesDialog
import com.renvofen.jlcam.ui.camera.settings.sub.TimePreferencesDialog
import com.renvofen.jlcam.ui.home.album.AlbumItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.camera.StubCamera
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PreviewScreensTest {

    @Test
    fun dialogTestScreenOpensTheTimeAndDateDialogs() {
        val activity = Robolectric.buildActivity(UITestActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.button1).performClick()
        // The cast fails if the click opened another kind of dialog.
        val time = ShadowDialog.getLatestDialog() as TimePreferencesDialog
        assertEquals(View.GONE, time.findViewById<View>(R.id.secTextView)!!.visibility)
        // A digit erased with backspace is gone from the field.
        listOf(R.id.number7View, R.id.backspaceView, R.id.number4View, R.id.number5View, R.id.number1View, R.id.number2View)
            .forEach { time.findViewById<View>(it)!!.performClick() }
        // Once 7 is erased, the keys 4, 5, 1, 2 must read as 12:45.
        assertEquals("12:45", time.getResult())
        time.findViewById<View>(R.id.doneButton)!!.performClick()
        assertFalse(time.isShowing)

        activity.findViewById<View>(R.id.button2).performClick()
        val date = ShadowDialog.getLatestDialog() as DatePreferencesDialog
        assertTrue(date.isShowing)
        val shown = date.findViewById<TextView>(R.id.dateTextView)!!.text.toString()
        assertTrue(shown.matches(Regex("\\d{4}\\.\\d\\d\\.\\d\\d")))
        // getResult() is read as epoch milliseconds in the JVM's default time zone, so the dialog
        // must show that same instant formatted the same way.
        assertEquals(shown, java.text.SimpleDateFormat("yyyy.MM.dd").format(java.util.Date(date.getResult())))
    }

    @Test
    fun previewWithoutMenuShowsTheGivenItems() {
        // Sets up DCIM/JLWifiCamera with the media provider and points MediaStorage at that
        // folder.
        val album = TestCamera.albumFolder()
        val items = (1..2).map { File(album, "$it.JPG").apply { writeBytes(StubCamera.jpeg(it)) } }
            .map { AlbumItemView.AlbumItem(it.path, false, it.path, 0) }
        val context = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        PreviewActivity.start(context, items, 1)
        // nextStartedActivity returns the intent that start() recorded on the plain activity,
        // extras included.
        val screen = Robolectric.buildActivity(PreviewActivity::class.java, shadowOf(context).nextStartedActivity).setup()
        // Turned, it still shows the same items.
        screen.recreate()
        // After recreate, get() returns the new instance, so the checks run on the rebuilt screen.
        val preview = screen.get()
        idle()
        val toolbar = preview.findViewById<Toolbar>(R.id.toolbar)
        // Index 1 of two items is the second one, hence 2/2.
        assertEquals("2/2", toolbar.title)
        assertFalse(toolbar.menu.findItem(R.id.menu_delete).isVisible)
    }

    @Test
    fun cameraPhotoPreviewCopyDownloadsAndDeletesThroughTheAlbum() {
        val camera = TestCamera.start(photos = 2)
        try {
            val album = TestCamera.albumFolder()
            val activity = Robolectric.buildActivity(CameraAlbumActivity::class.java).setup().get()
            idle()
            val page = activity.supportFragmentManager.fragments.filterIsInstance<CameraAlbumFragment>()
                .single { it.arguments!!.getInt("id") == 1 }.requireView().findViewById<RecyclerView>(R.id.recyclerView)
            // The adapter arrives only after the camera answers, so the looper is polled.
            waitUntil { page.adapter != null }
            // The same reference is checked after the delete, so the preview must edit this list,
            // not a copy.
            val items = (page.adapter as CameraAlbumAdapter).data
            CopyCameraMediaPreviewFragment.start(activity.supportFragmentManager, R.id.fragmentHostView, items, 1, 1)
            idle()
            val preview = activity.supportFragmentManager.findFragmentById(R.id.fragmentHostView) as CopyCameraMediaPreviewFragment
            val toolbar = preview.requireView().findViewById<Toolbar>(R.id.toolbar)
            assertEquals("2/2", toolbar.title)
            assertFalse(toolbar.menu.findItem(R.id.menu_share).isVisible)

            toolbar.menu.performIdentifierAction(R.id.menu_download, 0)
            waitUntil { items[1].downloaded }
            // The album must hold that one file and nothing else.
            assertEquals(listOf(items[1].fileName), album.list()!!.toList())

            toolbar.menu.performIdentifierAction(R.id.menu_delete, 0)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            waitUntil { items.size == 1 }
            // StubCamera removes files by fid, so the item left in the list must match the file
            // left on its card.
            assertEquals(items.single().fid, camera.files.single().fid)
            assertEquals("1/1", toolbar.title)
        } finally {
            // Frees ports 80 and 8221 and ends the stream loop before the next test.
            camera.stop()
        }
    }
}
