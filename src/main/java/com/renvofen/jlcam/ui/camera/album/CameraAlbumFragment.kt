/*
 * Shows one page of a camera's album in a RecyclerView, backed by an AlbumViewModel scoped to the
 * activity. onViewInit adds item spacing, wires the adapter's load-more hook and asks the view
 * model for media files. Results pass through onMediaFilesLoad to loadData, which attaches the
 * adapter on the first result. onActivityCreated subscribes to the view model's action and
 * download events, but acts on download and delete only when the event's pageId equals this page's
 * id. Tapping an item opens a preview if it is downloaded, or offers to download it otherwise.
 */
package com.renvofen.jlcam.ui.camera.album

import android.app.ProgressDialog
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.renvofen.jlcam.R
import com.renvofen.jlcam.camera.AlbumItem
import com.renvofen.jlcam.camera.WifiCamera
import com.renvofen.jlcam.ui.SpaceLineItemDecoration
import com.renvofen.jlcam.ui.ViewPagerFragment
import com.renvofen.jlcam.ui.home.album.MediaStorage
import kotlin.LazyThreadSafetyMode

class CameraAlbumFragment : ViewPagerFragment() {

    companion object {
        private const val EX_ID = "id"

        /**
         * The page id travels in the arguments and is read back in onActivityCreated.
         */
        fun new(id: Int): CameraAlbumFragment {
            val fragment = CameraAlbumFragment()
            fragment.arguments = bundleOf(
                EX_ID to id
            )
            return fragment
        }
    }

    /**
     * Holds camera_album_photo until the arguments are read. It is compared with each action's
     * pageId and picks video or photo loading.
     */
    private var pageId: Int = R.string.camera_album_photo

    /**
     * Not cancelable, so it stays up until the delete callback cancels it.
     */
    private val loadingDialog: ProgressDialog by lazy(LazyThreadSafetyMode.NONE) {
        ProgressDialog(requireContext()).apply {
            setCancelable(false)
        }
    }

    /**
     * Obtained from the activity, so every fragment that gets it from the same activity receives
     * the same events.
     */
    private val viewModel: AlbumViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(requireActivity()).get(AlbumViewModel::class.java)
    }

    private val adapter: CameraAlbumAdapter by lazy(LazyThreadSafetyMode.NONE) {
        CameraAlbumAdapter(viewModel.itemClickEvent) {
            // A downloaded file is rescanned into media storage first, then opened in the image or
            // AVI preview depending on isPreviewVideo.
            if (it.downloaded) {
                MediaStorage.scan(arrayOf(it.filePath))
                when (it.isPreviewVideo()) {
                    false -> CameraMediaPreviewFragment.start(fragmentManager, R.id.fragmentHostView, it, pageId, false)
                    true -> CameraAviMediaPreviewFragment.start(fragmentManager, R.id.fragmentHostView, it, pageId)
                }
            } else {
                showImagePreviewDialog(it)
            }
        }
    }

    private fun showImagePreviewDialog(item: AlbumItem) {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.do_you_need_sty_phone_album)
            .setNegativeButton(android.R.string.no, null)
            .setPositiveButton(android.R.string.yes) { _, _ ->
                item.select = true
                // The item is marked selected, then downloaded alone as a one-element list.
                viewModel.download(arrayListOf(item))
            }
            .show()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // With null arguments the default page id stays in place.
        arguments?.let {
            pageId = it.getInt(EX_ID)
        }

        viewModel.actionEvent.observe(this) {
            when (it) {
                is AlbumViewModel.Action.SelectAll -> {
                    adapter.selectAll(it.select)
                }
                is AlbumViewModel.Action.SelectView -> {
                    adapter.selectView = it.open
                }
                is AlbumViewModel.Action.Download -> {
                    // Any fragment observing this shared event receives it, so the id check limits
                    // the download to this page's selection.
                    if (it.pageId == pageId) {
                        viewModel.download(adapter.getSelectItems())
                    }
                }
                is AlbumViewModel.Action.Delete -> {
                    if (it.pageId == pageId) {
                        onDelete(it.showConfirmDialog)
                    }
                }
            }
        }

        viewModel.downloadEvent.observe(this) {
            // Only Complete refreshes the adapter's download state. Other download events are
            // ignored here.
            if (it is AlbumViewModel.DownloadEvent.Complete) {
                adapter.updateDownloadState()
            }
        }
    }

    private fun onMediaFilesLoad(result: List<AlbumItem>) {
        loadData(result)
        // An empty result marks the end of paging for the adapter. loadData still runs so the
        // progress bar is hidden.
        if (result.isEmpty()) {
            adapter.loadEnd()
        }
    }

    private fun loadPageData() {
        // True is passed only when this fragment's page id is the video type; otherwise the same
        // loader runs with false.
        viewModel.getMediaFiles(WifiCamera.isVideo(pageId), ::onMediaFilesLoad)
    }

    private fun onDelete(showConfirmDialog: Boolean) {
        val items = adapter.getSelectItems()
        // With nothing selected, no dialog is shown and nothing is deleted.
        if (items.isEmpty()) {
            return
        }

        if (showConfirmDialog) {
            // For example, 3 selected items give delete_files_tips filled with "3", and 1 item
            // gives delete_file_tips.
            val message = when {
                items.size > 1 -> requireContext().getString(
                    R.string.delete_files_tips,
                    items.size.toString()
                )
                else -> requireContext().getString(R.string.delete_file_tips)
            }
            AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    loadingDialog.show()
                    // Deletes the list captured before the dialog, then hides the loading dialog
                    // and drops the selected rows from the adapter.
                    viewModel.delete(items) {
                        loadingDialog.cancel()
                        adapter.removeSelectItem()
                    }
                }
                .show()
        } else {
            loadingDialog.show()
            viewModel.delete(items) {
                loadingDialog.cancel()
                adapter.removeSelectItem()
            }
        }
    }

    override fun onViewInit() {
        super.onViewInit()

        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            // Converts 2 dp to pixels and truncates: at density 2.0 the result is 4.
            val spaceLineWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                2f,
                requireContext().resources.displayMetrics
            ).toInt()
            addItemDecoration(SpaceLineItemDecoration(spaceLineWidth))
        }

        // The adapter calls this to fetch more through the same loader as the first load.
        adapter.loadMoreEvent = {
            loadPageData()
        }

        loadPageData()
    }

    private fun loadData(data: List<AlbumItem>) {
        // The adapter is attached only once data arrives, not in onViewInit.
        if (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }
        adapter.submitList(data)
        // Hidden after every load, empty results included.
        requireView().findViewById<ProgressBar>(R.id.loadingView).visibility = View.GONE
    }

    override fun layout(): Int = R.layout.frg_camera_album
}
