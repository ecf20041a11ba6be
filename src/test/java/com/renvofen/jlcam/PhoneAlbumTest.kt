/*
 * Checks the phone album under the photos tab using files written to the album folder: two JPG
 * photos with set modification times and one AVI clip. setUp writes them before MainActivity is
 * built and the tab is selected, so the lists load them. page selects a ViewPager page and returns
 * the list of the AlbumFragment whose type argument is position + 1. tap clicks an item and builds
 * the screen from the intent it started. The tests cover order, selection, sharing and deletion in
 * the list, and deletion in both previews.
 */
package com.renvofen.jlcam

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.renvofen.jlcam.ui.home.album.AlbumFragment
import com.renvofen.jlcam.ui.home.album.AlbumListAdapter
import com.renvofen.jlcam.ui.home.album.AviVideoPreviewActivity
import com.renvofen.jlcam.ui.home.album.MediaPreviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import stubs.camera.StubCamera
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PhoneAlbumTest {
    private lateinit var album: File
    private lateinit var main: MainActivity
    private lateinit var older: File
    private lateinit var newer: File
    private lateinit var video: File

    @Before
    fun setUp() {
        album = TestCamera.albumFolder()
        // Modification times of 1,000,000 and 2,000,000 ms put newer ahead of older, which the
        // list order in the first test expects.
        older = File(album, "older.JPG").apply { writeBytes(StubCamera.jpeg(1)); setLastModified(1_000_000) }
        newer = File(album, "newer.JPG").apply { writeBytes(StubCamera.jpeg(2)); setLastModified(2_000_000) }
        video = File(album, "clip.AVI").apply { writeBytes(StubCamera.avi(listOf(StubCamera.jpeg(3), StubCamera.jpeg(4)))) }
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottomNavView).selectedItemId = R.id.photosFragment
        idle()
        shadowOf(main).nextStartedActivity // the storage permission request
    }

    private fun page(position: Int): RecyclerView {
        main.findViewById<ViewPager>(R.id.viewPagerView).currentItem = position
        idle()
        val photosFragment = main.supportFragmentManager.findFragmentById(R.id.fragmentHostView)!!
        // Page position 0 maps to the fragment with type 1 and position 1 to type 2; single fails
        // unless exactly one such fragment exists.
        val list = photosFragment.childFragmentManager.fragments.filterIsInstance<AlbumFragment>()
            .single { it.arguments!!.getInt("type") == position + 1 }.requireView() as RecyclerView
        // Waits for at least one row, so callers can tap or read the list.
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        return list
    }

    /** Taps an album item and opens the screen that the tap starts, which must be of the given class. */
    private fun <T : Activity> tap(list: RecyclerView, position: Int, screen: Class<T>): ActivityController<T> {
        list.item(position).performClick()
        // The tap's intent is read from the main activity, and its class is checked before the
        // screen is built from it.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup()
    }

    /**
     * File paths in the adapter's order, for comparing against the expected sort.
     */
    private fun RecyclerView.paths() = (adapter as AlbumListAdapter).data.map { it.filePath }

    private fun toolbar(id: Int) = main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)

    @Test
    fun listsSelectsSharesAndDeletesTheAlbumsPhotos() {
        val photos = page(0)
        assertEquals(listOf(newer.path, older.path), photos.paths())

        // A long press enters selection mode, which hides the bottom navigation.
        photos.item(0).performLongClick()
        assertEquals(View.GONE, main.findViewById<View>(R.id.bottomNavView).visibility)
        // Selects every photo, so the share below must carry both as EXTRA_STREAM uris.
        toolbar(R.id.menu_done_all)
        toolbar(R.id.menu_share)
        val share = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        assertEquals(2, share.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)
        // Sharing leaves selection mode and brings the navigation back.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.bottomNavView).visibility)

        // Row 1 is older, since rows are sorted newest first.
        photos.item(1).performLongClick()
        toolbar(R.id.menu_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(older.exists())
        assertEquals(listOf(newer.path), photos.paths())
        // Deleting a photo leaves the video page with its one clip.
        assertEquals(listOf(video.path), page(1).paths())
    }

    @Test
    fun opensPhotosInTheSwipePreviewThatDeletesAndCloses() {
        // Row 1 is older, so the preview opens on the second of two photos, titled 2/2.
        val screen = tap(page(0), 1, MediaPreviewActivity::class.java)
        // Turned, the preview still shows the same photos.
        screen.recreate()
        val preview = screen.get()
        idle()
        val toolbar = preview.findViewById<Toolbar>(R.id.toolbar)
        assertEquals("2/2", toolbar.title)
        toolbar.menu.performIdentifierAction(R.id.menu_share, 0)
        assertEquals(Intent.ACTION_SEND, shadowOf(preview).nextStartedActivity.action)
        toolbar.menu.performIdentifierAction(R.id.menu_delete, 0)
        // Deleting from the photo preview needs no dialog, unlike the list and the AVI preview;
        // the title then counts one photo.
        assertFalse(older.exists())
        assertEquals("1/1", toolbar.title)
        toolbar.menu.performIdentifierAction(R.id.menu_delete, 0)
        assertFalse(newer.exists())
        // Deleting the last remaining photo finishes the preview.
        assertTrue(preview.isFinishing)
    }

    @Test
    fun opensVideosInTheAviPreviewThatSharesAndDeletes() {
        val preview = tap(page(1), 0, AviVideoPreviewActivity::class.java).get()
        // RoboMenuItem sends the menu ids straight to onOptionsItemSelected, without a toolbar
        // menu.
        preview.onOptionsItemSelected(RoboMenuItem(R.id.menu_share))
        assertEquals("video/*", shadowOf(preview).nextStartedActivity.type)
        preview.onOptionsItemSelected(RoboMenuItem(R.id.menu_delete))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(video.exists())
        assertTrue(preview.isFinishing)
    }
}
