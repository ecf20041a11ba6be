/*
 * Checks rules of phone-side pieces outside a full screen flow: the album adapter's selection
 * mode, how downloaded files are named and placed in the album folder, the closing of camera
 * screens when the network is lost, and dialogs opened from a plain AppCompatActivity. Each test
 * builds only what it needs, so these rules are checked apart from MainActivity.
 */
package com.renvofen.jlcam

import android.net.ConnectivityManager
import android.widget.FrameLayout
import com.renvofen.jlcam.camera.AlbumItem
import com.renvofen.jlcam.ui.camera.album.Downloader
import com.renvofen.jlcam.ui.camera.settings.BottomListDialog
import com.renvofen.jlcam.ui.camera.settings.CameraSettingsActivity
import com.renvofen.jlcam.ui.home.album.AlbumItemView
import com.renvofen.jlcam.ui.home.album.AlbumListAdapter
import com.renvofen.jlcam.ui.home.album.MediaStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PhoneRulesTest {

    @Test
    fun albumSelectionEntersOnLongPressTogglesOnTapAndClearsOnLeaving() {
        val opened = mutableListOf<Pair<Boolean, String>>()
        // Records each callback as the select flag and the item path, so the test sees which
        // gestures reach it.
        val adapter = AlbumListAdapter { select, item -> opened.add(select to item.filePath) }
        adapter.submitList((1..3).map { AlbumItemView.AlbumItem("", false, "/$it.jpg", 0) })
        val parent = FrameLayout(Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get())
        // View holders are created and bound by hand without a RecyclerView, so clicks go straight
        // to the listeners the adapter sets.
        val views = (0 until 3).map { position ->
            adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, position) }.view
        }
        adapter.selectAll(true)
        // selectAll before selection mode is entered must select nothing.
        assertTrue(adapter.getSelectItems().isEmpty())
        views[0].performClick()
        views[1].performLongClick()
        // A tap outside selection mode opens the item with false, and a long press enters
        // selection mode with true.
        assertEquals(listOf(false to "/1.jpg", true to "/2.jpg"), opened)
        views[2].performClick()
        views[1].performClick()
        // In selection mode, taps toggle: row 3 becomes selected and row 2, selected by the long
        // press, is cleared, leaving only /3.jpg.
        assertEquals(listOf("/3.jpg"), adapter.getSelectItems().map { it.filePath })
        adapter.selectAll(true)
        assertEquals(3, adapter.getSelectItems().size)
        adapter.selectView = false
        assertTrue(adapter.getSelectItems().isEmpty())
        // Clearing selectView empties the selection, and no tap in selection mode reached the
        // callback, so only the first two entries exist.
        assertEquals(2, opened.size)
    }

    @Test
    fun downloadsAreNamedByTimeAndNameInTheAlbumFolder() {
        val album = TestCamera.albumFolder()
        val item = AlbumItem().apply { fileName = "IMAG0001.JPG"; modifyTime = 42 }
        // With modifyTime 42 and fileName IMAG0001.JPG, fileName reads back as _42_IMAG0001.JPG.
        assertEquals("_42_IMAG0001.JPG", item.fileName)
        assertFalse(MediaStorage.exists(item.fileName))
        // The directory parts of the given path are dropped, and the file lands directly in the
        // album folder.
        val file = MediaStorage.createMediaFile("sub/dir/${item.fileName}")
        assertEquals(File(album, "_42_IMAG0001.JPG"), file)
        file.writeText("x")
        assertTrue(MediaStorage.exists(item.fileName))
        assertEquals(file.path, MediaStorage.getMediaFile(item.fileName))
    }

    @Test
    fun losingTheCameraWifiClosesItsScreens() {
        val camera = TestCamera.start()
        try {
            val activity = Robolectric.buildActivity(CameraSettingsActivity::class.java).setup().get()
            val cm = activity.getSystemService(ConnectivityManager::class.java)
            // Tells every registered network callback that a network was lost; the settings screen
            // must then finish and show the lost-device toast.
            shadowOf(cm).networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
            idle()
            assertTrue(activity.isFinishing)
            assertEquals(activity.getString(R.string.lost_device), ShadowToast.getTextOfLatestToast())
        } finally {
            camera.stop()
        }
    }

    @Test
    fun dialogsWithoutACallerOpenAndAnswer() {
        val activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        var picked = -1
        BottomListDialog(activity).setItems(listOf("a", "b", "c"), 1).setTitle("Pick").setDoneButtonClickEvent { picked = it }.show()
        val list = (ShadowDialog.getLatestDialog() as BottomListDialog)
        list.findViewById<android.view.View>(R.id.doneButton)!!.performClick()
        // Done with no row touched returns the preselected index 1.
        assertEquals(1, picked)
        // Picking another row unchecks the preselected one.
        list.show()
        val rows = list.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)!!
        rows.item(0).findViewById<android.view.View>(R.id.itemView).performClick()
        assertFalse(rows.item(1).findViewById<android.widget.RadioButton>(R.id.checkboxView).isChecked)
        list.findViewById<android.view.View>(R.id.doneButton)!!.performClick()
        assertEquals(0, picked)

        val downloader = Downloader(activity)
        downloader.addTask(emptyList())
        // An empty task list still shows a dialog, and does so again after the first one is
        // dismissed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        downloader.addTask(emptyList())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
