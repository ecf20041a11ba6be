/*
 * Shows one album photo in a zoomable PhotoView loaded with Glide, with a toolbar action that
 * deletes it. start() writes the item, page id and save flag into companion fields and only then
 * pushes a new fragment. Every instance reads those shared fields, so the latest start() decides
 * what any instance shows or deletes. onViewInit loads the file only when the item is marked
 * downloaded. Deleting follows the same steps as the video preview: mark it selected, call
 * AlbumViewModel, delete the file and pop back. onAttach turns the status bar black, and onDetach
 * restores the saved color.
 */
package com.renvofen.jlcam.ui.camera.album

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.MenuItem
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.renvofen.jlcam.GlideApp
import com.renvofen.jlcam.R
import com.renvofen.jlcam.camera.AlbumItem
import com.renvofen.jlcam.ui.BaseFragment
import com.renvofen.jlcam.ui.home.album.MediaStorage
import kotlin.LazyThreadSafetyMode
import uk.co.senab.photoview.PhotoView

class CameraMediaPreviewFragment : BaseFragment() {
    private val viewModel: AlbumViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(requireActivity()).get(AlbumViewModel::class.java)
    }

    private var lastStatusBarColor: Int = 0

    companion object {
        /**
         * Companion fields belong to the class rather than to one fragment, so they outlive a
         * recreated instance and are seen by all instances alike.
         */
        private var pid = -1
        private var albumItem: AlbumItem? = null
        private var saveToAlbum: Boolean = false

        fun start(
            fragmentManager: FragmentManager?,
            containerViewId: Int,
            item: AlbumItem,
            pageId: Int,
            save: Boolean
        ) {
            fragmentManager?.let {
                // Assigned only when a manager is present, so a null manager leaves the previous
                // values in place.
                this.albumItem = item
                this.pid = pageId
                this.saveToAlbum = save

                it.beginTransaction()
                    .addToBackStack("preview")
                    .replace(containerViewId, CameraMediaPreviewFragment())
                    .commit()
            }
        }
    }

    override fun layout(): Int {
        return R.layout.frg_camera_media_preview
    }

    private fun load(imageView: ImageView, url: String?) {
        // With DiskCacheStrategy.NONE, Glide writes nothing of this image to its disk cache, so
        // each open decodes the file as it is now.
        GlideApp.with(requireContext())
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(requireView().findViewById<PhotoView>(R.id.photoView))
    }

    override fun onViewInit() {
        super.onViewInit()

        requireView().findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.menu_album_delete)
        albumItem?.let {
            // Items not yet downloaded leave the PhotoView blank.
            if (it.downloaded) {
                load(
                    requireView().findViewById(R.id.photoView),
                    it.filePath
                )
            }
        }
        requireView().findViewById<Toolbar>(R.id.toolbar)
            .setOnMenuItemClickListener(menuItemClickListener::onMenuItemClick)
    }


    private val menuItemClickListener = object : Toolbar.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem?): Boolean {
            when (item?.itemId) {
                R.id.menu_delete -> {
                    onDelete()
                    return true
                }
            }
            return false
        }
    }

    fun onDelete() {
        // Nothing happens once the shared item has been cleared in onDestroy or was never set.
        albumItem?.also {
            it.select = true
            viewModel.onDeleteAction(pid, false)
            MediaStorage.deleteMediaFile(requireContext(), arrayOf(it.filePath))
            activity?.supportFragmentManager?.popBackStack()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unless the activity is only being recreated, the shared item is null after this, so
        // onViewInit or onDelete show or delete nothing until start() runs again.
        if (activity?.isChangingConfigurations != true) albumItem = null
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        (context as? Activity)?.window?.let {
            // Saved before it is replaced, so onDetach can restore it.
            lastStatusBarColor = it.statusBarColor
            it.statusBarColor = Color.BLACK
        }
    }

    override fun onDetach() {
        super.onDetach()
        (context as? Activity)?.window?.statusBarColor = lastStatusBarColor
    }
}
