/*
 * Shows one pager page of media of a single type, given as a fragment argument and loaded as
 * LiveData from the activity-scoped AlbumViewModel. Tapping an item opens the video player or the
 * image preview, and a select action puts every page into check mode through the shared view
 * model. Share, delete and select-all events are applied only while this page is visible to the
 * user, so they act on the current tab. Deletes go through MediaStorage, and its delete callback
 * removes the matching rows from the adapter.
 */
package com.renvofen.jlcam.ui.home.album

import android.util.TypedValue
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ShareCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.renvofen.jlcam.R
import com.renvofen.jlcam.ui.SpaceLineItemDecoration
import com.renvofen.jlcam.ui.ViewPagerFragment

class AlbumFragment : ViewPagerFragment() {

    private lateinit var viewModel: AlbumViewModel

    private lateinit var adapter: AlbumListAdapter

    /**
     * The default is replaced from the arguments in onViewInit; the value chooses the share MIME
     * type.
     */
    private var type = 1

    override fun onViewInit() {
        super.onViewInit()

        // A true first argument means a select gesture, which enters check mode; otherwise the
        // tapped item is opened.
        adapter = AlbumListAdapter { isSelectAction, item ->
            if (isSelectAction) {
                viewModel.onCheckEvent(true)
            } else {
                if (item.isVideo) {
                    AviVideoPreviewActivity.open(requireContext(), item.filePath)
                } else {
                    // Passes the whole current list plus the item's position so the preview can
                    // page through it.
                    MediaPreviewActivity.start(requireContext(), adapter.data, item.itemPosition)
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            addItemDecoration(
                SpaceLineItemDecoration(
                    space = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 5f, requireContext().resources.displayMetrics
                    ).toInt()
                )
            )
        }

        viewModel = ViewModelProviders.of(requireActivity()).get(AlbumViewModel::class.java)

        // Throws if the fragment was created without new(); getInt yields 0 if the key is absent.
        type = requireNotNull(arguments) { "缺少参数 ->> 媒体类型" }.getInt(EX_TYPE)

        viewModel.getMedia(requireContext(), type).observe(this, Observer { media ->
            adapter.submitList(media)
        })

        val actionEvent = object : AlbumViewModel.ActionEvent {
            override fun onActionEvent(event: AlbumViewModel.Event) {
                // Both pages observe the same shared view model, so this check keeps the hidden
                // page from acting on the event.
                if (isVisibleToUser) {
                    when (event) {
                        is AlbumViewModel.Event.Check -> adapter.selectView = event.isCheck
                        is AlbumViewModel.Event.Share -> onShare()
                        is AlbumViewModel.Event.Delete -> onDelete()
                        is AlbumViewModel.Event.SelectAll -> adapter.selectAll(event.select)
                    }
                }
            }
        }

        viewModel.addObserver(this, actionEvent)

        MediaStorage.addObserver(this, object : MediaStorage.MediaDataChangeEvent {
            override fun onMediaFileAdd(path: String) {
                TODO("not implemented")
            }

            override fun onMediaFileDelete(paths: Array<String>) {
                // Removes the deleted paths from the list in place rather than reloading the
                // media.
                adapter.removeItem(paths)
            }

        })
    }

    private fun onDelete() {
        val selects = adapter.getSelectItems()

        if (selects.isEmpty()) {
            Toast.makeText(requireContext(), "选中项目为空！", Toast.LENGTH_SHORT).show()
            return
        } else {
            // Paths are captured before the dialog opens, so the files deleted are exactly those
            // selected when the user was asked.
            val array = selects.map { it.filePath }.toTypedArray()

            AlertDialog.Builder(requireContext())
                .setMessage(
                    if (selects.size > 1) {
                        requireContext().getString(
                            R.string.delete_files_tips,
                            selects.size.toString()
                        )
                    } else {
                        requireContext().getString(
                            R.string.delete_file_tips
                        )
                    }
                )
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    MediaStorage.deleteMediaFile(requireContext(), array)

                    // Leaves selection mode once the delete request has been issued.
                    viewModel.onCheckEvent(false)
                }.show()
        }
    }

    private fun onShare() {
        val select = adapter.getSelectItems()

        if (select.isEmpty()) {
            Toast.makeText(requireContext(), "选中项目为空！", Toast.LENGTH_SHORT).show()
        } else {
            startActivity(
                ShareCompat.IntentBuilder.from(requireActivity())
                    .setType(if (type == 2) "video/*" else "image/*")
                    .apply {
                        select.forEach {
                            // Adds each selected file as a stream, which builds a multi-item share
                            // intent.
                            addStream(MediaStorage.getUri(requireContext(), it.filePath))
                        }
                    }.intent
            )

            // Exits selection right after starting the share, without waiting for its result.
            viewModel.onCheckEvent(false)
        }
    }

    override fun layout(): Int {
        return R.layout.frg_album
    }

    companion object {
        private const val EX_TYPE = "type"
        /**
         * Stores the type in the arguments so that it survives when the system recreates the
         * fragment.
         */
        fun new(type: Int): AlbumFragment {
            return AlbumFragment().apply {
                arguments = bundleOf(EX_TYPE to type)
            }
        }
    }

}
