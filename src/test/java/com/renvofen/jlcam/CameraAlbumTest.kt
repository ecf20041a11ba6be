/*
 * Robolectric tests that drive the camera album against a stub camera started by TestCamera.
 * open() starts the camera with the given photo and video counts, builds CameraAlbumActivity and
 * returns the list on page 0. page() moves the ViewPager and finds the CameraAlbumFragment whose
 * id argument is page + 1. Tests click rows and toolbar items, then use waitUntil until the
 * camera's files, the phone album folder or the adapter data change. camera is shared state that
 * tearDown stops whenever a test started it.
 */
package com.renvofen.jlcam

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.renvofen.jlcam.camera.AlbumItem
import com.renvofen.jlcam.ui.camera.album.CameraAlbumActivity
import com.renvofen.jlcam.ui.camera.album.CameraAlbumAdapter
import com.renvofen.jlcam.ui.camera.album.CameraAlbumFragment
import com.renvofen.jlcam.ui.camera.album.CameraAviMediaPreviewFragment
import com.renvofen.jlcam.ui.camera.album.CameraMediaPreviewFragment
import com.renvofen.jlcam.ui.camera.album.AlbumViewModel
import com.renvofen.jlcam.camera.download.FileDownload
import com.renvofen.jlcam.camera.download.FileDownloadRequest
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.camera.StubCamera
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class CameraAlbumTest {
    private lateinit var camera: StubCamera
    private lateinit var album: File
    private lateinit var activity: CameraAlbumActivity
    private lateinit var controller: ActivityController<CameraAlbumActivity>

    @After
    fun tearDown() {
        // The check keeps tearDown from throwing in a test that never starts the camera, such as
        // the failed-download test.
        if (::camera.isInitialized) camera.stop()
    }

    private fun open(photos: Int, videos: Int = 0): RecyclerView {
        camera = TestCamera.start(photos, videos)
        album = TestCamera.albumFolder()
        controller = Robolectric.buildActivity(CameraAlbumActivity::class.java).setup()
        activity = controller.get()
        return page(0)
    }

    private fun page(page: Int): RecyclerView {
        // Setting currentItem and then idling lets the pager create that page's fragment before it
        // is looked up.
        activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPagerView).currentItem = page
        idle()
        // single fails the test unless exactly one album fragment carries the wanted id.
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<CameraAlbumFragment>()
            .single { it.arguments!!.getInt("id") == page + 1 }
        // Returns only once the list has an adapter, because items() casts it.
        return fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).also { list ->
            waitUntil { list.adapter != null }
        }
    }

    private fun RecyclerView.items() = (adapter as CameraAlbumAdapter).data

    /**
     * performIdentifierAction runs a menu item of the action toolbar as if it were tapped.
     */
    private fun menu(id: Int) = activity.findViewById<Toolbar>(R.id.actionToolbar).menu.performIdentifierAction(id, 0)

    /**
     * Accepts whichever AlertDialog opened last, through its positive button.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    @Test
    fun listsTheCardSelectsAllAndDownloadsIntoThePhoneAlbum() {
        val list = open(photos = 3)
        // The list shows files newest first, so with three photos the card's names come back
        // reversed; each item's fileName is compared from after its last underscore.
        assertEquals(camera.files.map { it.name }.reversed(), list.items().map { it.fileName.substringAfterLast("_") })
        list.item(0).performLongClick()
        idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.actionToolbar).visibility)
        menu(R.id.menu_done_all)
        menu(R.id.menu_download)
        waitUntil { list.items().all { it.downloaded } }
        // The sizes are sorted on both sides, so the check does not depend on the order in which
        // downloads finish.
        assertEquals(camera.files.map { it.data.size.toLong() }.sorted(), album.listFiles()!!.map { it.length() }.sorted())
        assertTrue(list.items().all { File(it.filePath).parentFile == album })
    }

    @Test
    fun deletesTheSelectionFromTheCardAfterConfirming() {
        val list = open(photos = 2, videos = 1)
        // Page 0 shows the two photos newest first, so row 1 is IMAG0001.JPG, and only the other
        // photo and the video stay on the card.
        list.item(1).performLongClick()
        menu(R.id.menu_delete)
        confirm()
        waitUntil { list.items().size == 1 }
        assertEquals(listOf("IMAG0002.JPG", "MOVI0003.AVI"), camera.files.map { it.name })
    }

    @Test
    fun opensDownloadedMediaAndOffersToDownloadTheRest() {
        val photos = open(photos = 1, videos = 1)
        // Clicking an item that is not downloaded asks first, and confirm accepts the download.
        photos.item(0).performClick()
        confirm()
        waitUntil { photos.items()[0].downloaded }
        // Once the item is downloaded, the same click opens the preview instead of asking.
        photos.item(0).performClick()
        idle()
        val preview = activity.supportFragmentManager.findFragmentById(R.id.fragmentHostView) as CameraMediaPreviewFragment
        preview.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_delete, 0)
        waitUntil { camera.files.size == 1 }
        // Deleting from the preview removes the file from both the camera and the phone album.
        assertEquals(0, album.list()!!.size)

        // Page 1 holds the videos, which open in the AVI preview.
        val videos = page(1)
        videos.item(0).performClick()
        confirm()
        waitUntil { videos.items()[0].downloaded }
        videos.item(0).performClick()
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragmentHostView) is CameraAviMediaPreviewFragment)

        // Turned while playing, the video preview keeps its file: its delete still removes it.
        controller.recreate()
        // recreate builds a new activity instance, so the reference is taken again before any
        // lookup.
        activity = controller.get()
        idle()
        val video = activity.supportFragmentManager.findFragmentById(R.id.fragmentHostView) as CameraAviMediaPreviewFragment
        video.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_delete, 0)
        waitUntil { album.list()!!.isEmpty() }
    }

    @Test
    fun aReopenedSelectionCountsFromZero() {
        val list = open(photos = 2)
        // The activity-scoped AlbumViewModel is the one the fragments report their selection count
        // to.
        val viewModel = ViewModelProviders.of(activity).get(AlbumViewModel::class.java)
        list.item(0).performLongClick()
        list.item(1).performClick()
        assertEquals(1, viewModel.selectCountEvent.value)
        // Back closes the selection before it is opened again through selectActionButton.
        activity.onBackPressed()
        list.item(0)
        activity.findViewById<View>(R.id.selectActionButton).performClick()
        list.item(0).performClick()
        // The reopened selection must count from zero, so one click gives 1 again rather than
        // adding to the earlier count.
        assertEquals(1, viewModel.selectCountEvent.value)
    }

    @Test
    fun failedDownloadsCompleteWithAnErrorAndKeepNoFile() {
        val save = File(TestCamera.albumFolder(), "IMAG0001.JPG")
        // A body sent in chunks, with no length to check it against, and a camera that is not there.
        val chunked = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // A length of 0 in sendResponseHeaders makes the JDK server send the body chunked,
            // with no Content-Length.
            createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { body -> body.write(ByteArray(10)) } }
            start()
        }
        val errors = mutableListOf<Exception?>()
        val event = object : FileDownloadRequest.Event {
            override fun onDownloadProgress(url: String, progress: Int, readSize: Long, size: Long) {}
            override fun onDownloadComplete(url: String, save: File, error: Exception?) {
                errors.add(error)
            }
        }
        try {
            // Nothing listens on port 1, so that request fails to connect.
            listOf("http://127.0.0.1:${chunked.address.port}/", "http://127.0.0.1:1/").forEach {
                // run() is called directly, so each download finishes on the test thread.
                FileDownloadRequest(FileDownload.Task(it, save, AlbumItem()), event).run()
            }
        } finally {
            chunked.stop(0)
        }
        // Idling runs anything posted to the main looper before the errors are counted.
        idle()
        assertEquals(2, errors.filterNotNull().size)
        // Neither failure may leave a partial file at the save path.
        assertFalse(save.exists())
    }

    @Test
    fun pagesComeNewestFirstUntilAnEmptyPage() {
        camera = TestCamera.start(photos = 20)
        val viewModel = AlbumViewModel()
        val pages = mutableListOf<List<AlbumItem>>()
        repeat(3) {
            // Each call with false fetches the next page; 20 photos come back as 16, then 4, then
            // an empty page.
            viewModel.getMediaFiles(false) { pages.add(it) }
            waitUntil { pages.size == it + 1 }
        }
        assertEquals(listOf(16, 4, 0), pages.map { it.size })
        // Across the pages, every fid appears exactly once, newest first.
        assertEquals(camera.files.map { it.fid }.reversed(), pages.flatten().map { it.fid })
    }
}
