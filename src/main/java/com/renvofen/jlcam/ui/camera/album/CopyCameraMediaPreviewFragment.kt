/*
 * Feeds a list of preview items into the shared MediaPreviewFragment pager through a
 * DataSourceDelegate, and adds download and delete actions on the current page. start() copies the
 * list, position and page id into companion fields before pushing a new fragment, and the delegate
 * reads them back. Both actions flag the item at the current index as selected, then hand the page
 * id to AlbumViewModel. The menu shows download and hides share. onDestroy clears the list unless
 * the activity is only being recreated.
 */
package com.renvofen.jlcam.ui.camera.album

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Menu
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import com.renvofen.jlcam.R
import com.renvofen.jlcam.camera.AlbumItem
import com.renvofen.jlcam.ui.media.DataSourceDelegate
import com.renvofen.jlcam.ui.media.MediaPreviewFragment
import com.renvofen.jlcam.ui.media.PreviewItem
import kotlin.LazyThreadSafetyMode

class CopyCameraMediaPreviewFragment : MediaPreviewFragment() {
    private val viewModel: AlbumViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(requireActivity()).get(AlbumViewModel::class.java)
    }

    private var lastStatusBarColor: Int = 0

    companion object {
        /**
         * A private copy is made in start(), so later changes to the caller's list do not show up
         * here.
         */
        private var mediaList: MutableList<PreviewItem>? = null
        private var which: Int = 0
        private var pid = -1

        fun start(
            fragmentManager: FragmentManager?,
            containerViewId: Int,
            list: List<PreviewItem>,
            position: Int,
            pageId: Int
        ) {
            fragmentManager?.let {
                this.mediaList = arrayListOf()
                this.mediaList?.addAll(list)
                this.which = position
                this.pid = pageId
                it.beginTransaction()
                    .addToBackStack("preview")
                    .replace(containerViewId, CopyCameraMediaPreviewFragment())
                    .commit()
            }
        }
    }

    /**
     * Declared before the init block, and initializers run in order, so this object already exists
     * when it is registered below.
     */
    private val dataSourceDelegate = object : DataSourceDelegate {
        override fun getMediaList(): List<PreviewItem> = mediaList ?: emptyList()

        override fun getCurrentIndex(): Int = which

        // The url is ignored; delete() always acts on the pager's current index.
        override fun deleteMedia(url: String) {
            delete()
        }

        override fun onEmpty() {
        }
    }

    init {
        setDataSourceDelegate(dataSourceDelegate)
    }

    private fun delete() {
        getCurrentItem().run {
            // -1 is treated as having no current item: nothing is flagged and the view model is
            // not called.
            if (this == -1) return
            (mediaList?.getOrNull(this) as? AlbumItem)?.apply {
                select = true
            }
            viewModel.onDeleteAction(pid)
        }
    }

    private fun download() {
        getCurrentItem().run {
            if (this == -1) return
            (mediaList?.getOrNull(this) as? AlbumItem)?.apply {
                select = true
            }
            viewModel.onDownloadAction(pid)
        }
    }

    override fun onMenuCreate(menu: Menu) {
        super.onMenuCreate(menu)
        // With ?., a menu lacking either item is simply left alone.
        menu.findItem(R.id.menu_download)?.isVisible = true
        menu.findItem(R.id.menu_share)?.isVisible = false
    }

    override fun onMenuItemClick(id: Int) {
        // The base class handles the id first, and only then is download checked.
        super.onMenuItemClick(id)
        when (id) {
            R.id.menu_download -> {
                download()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unless the activity is only being recreated, getMediaList returns an empty list from here
        // on.
        if (activity?.isChangingConfigurations != true) mediaList = null
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        (context as? Activity)?.window?.let {
            lastStatusBarColor = it.statusBarColor
            it.statusBarColor = Color.BLACK
        }
    }

    override fun onDetach() {
        super.onDetach()
        (context as? Activity)?.window?.statusBarColor = lastStatusBarColor
    }
}
