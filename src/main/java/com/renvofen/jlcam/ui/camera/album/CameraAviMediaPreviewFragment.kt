/*
 * Plays one album item's video full screen in an AVIPlayerView, with a toolbar action that deletes
 * it. start() builds the fragment, sets its item and page id, and pushes it onto the back stack
 * under "preview". onViewInit then hands the item's file path to the player. Deleting marks the
 * item selected, asks the activity-wide AlbumViewModel to delete for that page, removes the file
 * through MediaStorage and pops back. onAttach saves the window's system UI flags and status bar
 * color before hiding the bars and letting the screen rotate, and onDetach writes the saved values
 * back and locks to portrait.
 */
package com.renvofen.jlcam.ui.camera.album

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import com.renvofen.jlcam.R
import com.renvofen.jlcam.camera.AlbumItem
import com.renvofen.jlcam.player.AVIPlayerView
import com.renvofen.jlcam.ui.BaseFragment
import com.renvofen.jlcam.ui.home.album.MediaStorage
import kotlin.LazyThreadSafetyMode

class CameraAviMediaPreviewFragment : BaseFragment() {

    /**
     * Taken from the activity, so every fragment of that activity asking for AlbumViewModel gets
     * this same instance; the lazy has no locking, so read it only on the main thread.
     */
    private val viewModel: AlbumViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(requireActivity()).get(AlbumViewModel::class.java)
    }

    /**
     * Page id given by start() and passed on to onDeleteAction; it stays -1 when the fragment is
     * made some other way.
     */
    private var pid = -1
    private var albumItem: AlbumItem? = null
    /**
     * Both saved in onAttach before being overwritten, and restored in onDetach.
     */
    private var lastSystemUiVisibility: Int = 0
    private var lastStatusBarColor: Int = 0

    override fun layout(): Int {
        return R.layout.frg_camera_avi_media_preview
    }

    override fun onViewInit() {
        super.onViewInit()
        requireView().findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.menu_album_delete)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.supportFragmentManager?.popBackStack()
        }
        requireView().findViewById<Toolbar>(R.id.toolbar)
            .setOnMenuItemClickListener(menuItemClickListener::onMenuItemClick)
        // With no item, no data source is set and the player stays empty.
        albumItem?.filePath?.also {
            requireView().findViewById<AVIPlayerView>(R.id.playerView)
                .setDataSource(it)
        }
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

    /**
     * Does nothing without an item; otherwise it flags the item as selected before the view-model
     * call, then deletes the file on disk and leaves the screen.
     */
    fun onDelete() {
        albumItem?.also {
            it.select = true
            viewModel.onDeleteAction(pid, false)
            MediaStorage.deleteMediaFile(requireContext(), arrayOf(it.filePath))
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<AVIPlayerView>(R.id.playerView)
            .release()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is Activity) {
            // Lets the video follow the device rotation while shown; onDetach sets portrait again,
            // not the earlier orientation.
            context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            lastSystemUiVisibility = context.window.decorView.systemUiVisibility
            // or清理状态栏
            context.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY


            context.window.let {
                // Read before it is set to black, so onDetach can put back the host's own color.
                lastStatusBarColor = it.statusBarColor
                it.statusBarColor = Color.BLACK
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        if (context is Activity) {
            (context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            (context as Activity).window.decorView.systemUiVisibility = lastSystemUiVisibility

            (context as? Activity)?.window?.statusBarColor = lastStatusBarColor
        }
    }

    companion object {
        fun start(
            fragmentManager: FragmentManager?,
            containerViewId: Int,
            item: AlbumItem,
            pageId: Int
        ) {
            // A null manager makes start() do nothing.
            fragmentManager?.let {
                it.beginTransaction()
                    .addToBackStack("preview")
                    .replace(containerViewId, CameraAviMediaPreviewFragment().apply {
                        // Kept through a rotation, so the recreated screen still has its item.
                        this.retainInstance = true
                        // Set on the new instance before commit, so they are in place by the time
                        // onViewInit runs.
                        this.albumItem = item
                        this.pid = pageId
                    })
                    .commit()
            }
        }
    }
}
