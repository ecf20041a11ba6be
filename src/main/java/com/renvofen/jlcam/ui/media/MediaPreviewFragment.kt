/*
 * Shows a swipeable pager of preview items from a DataSourceDelegate, with a toolbar title such as
 * 2/5 and share and delete menu actions. The delegate, and any hideMenu call, must be set before
 * onViewInit, which reads the delegate's list, builds the adapter over that same list object and
 * jumps to the delegate's start index. Deleting tells the delegate first, then removes the item
 * from the shared list and refreshes the pager, calling onEmpty once nothing is left. Subclasses
 * can add menu entries in onMenuCreate and see every menu click in onMenuItemClick.
 */
package com.renvofen.jlcam.ui.media

import androidx.annotation.CallSuper
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ShareCompat
import androidx.viewpager.widget.ViewPager
import android.view.Menu
import com.renvofen.jlcam.R
import com.renvofen.jlcam.ui.BaseFragment
import com.renvofen.jlcam.ui.home.album.MediaStorage
import kotlinx.android.synthetic.main.frg_media_preview.*

open class MediaPreviewFragment : BaseFragment() {

    private lateinit var list: MutableList<PreviewItem>
    private lateinit var adapter : MediaPreviewPagerAdapter
    private lateinit var dataSourceDelegate: DataSourceDelegate
    private var hideMenu = false

    fun setDataSourceDelegate(delegate: DataSourceDelegate) {
        this.dataSourceDelegate = delegate
    }

    @CallSuper
    override fun onViewInit() {
        super.onViewInit()

        // The adapter is handed this same list object, so removals made here are what the pager
        // shows after a refresh.
        list = dataSourceDelegate.getMediaList() as MutableList<PreviewItem>
        adapter = MediaPreviewPagerAdapter(list) { }
        viewPagerView.adapter = adapter

        viewPagerView.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) = Unit
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit
            override fun onPageSelected(position: Int) { updatePageTitle(position) }
        })

        toolbar.inflateMenu(R.menu.menu_album)
        if (hideMenu) {
            toolbar.menu.setGroupVisible(0, false)
        }

        onMenuCreate(toolbar.menu)
        toolbar.setOnMenuItemClickListener {

            // The subclass hook runs first for every item, then the built-in share or delete;
            // returning true marks the click as handled.
            onMenuItemClick(it.itemId)

            when (it.itemId) {

                R.id.menu_share -> onMediaShare()
                R.id.menu_delete -> onDelete()

            }
            true
        }

        // The title is also set here so it shows before any swipe.
        viewPagerView.currentItem = dataSourceDelegate.getCurrentIndex()
        updatePageTitle(viewPagerView.currentItem)

    }

    @CallSuper
    protected open fun onMenuCreate(menu: Menu) {

    }

    @CallSuper
    protected open fun onMenuItemClick(id: Int) {

    }

    protected fun getCurrentItem(): Int {
        // Gives -1 when the pager view is null.
        return viewPagerView?.currentItem?:-1
    }

    fun hideMenu() {
        hideMenu = true
    }

    internal fun onMediaShare() {

        if (list.isEmpty()) {
            return
        }

        val item = list[viewPagerView.currentItem]
        val url = item.getPreviewUrl()
        val uri = MediaStorage.getUri(requireContext(), url)

        val builder = ShareCompat.IntentBuilder.from(requireActivity())
            .setType(if (item.isPreviewVideo()) "video/*" else "image/*")
            .setStream(uri)
        startActivity(builder.intent)

    }

    internal fun onDelete() {

        if (list.isNotEmpty()) {
            // The delegate is told about the url first, while the current index still points at
            // the item being removed.
            val url = list[viewPagerView.currentItem].getPreviewUrl()
            dataSourceDelegate.deleteMedia(url)
            list.removeAt(viewPagerView.currentItem)
            adapter.notifyDataSetChanged()
            if (list.isEmpty()) {
                dataSourceDelegate.onEmpty()
            } else {
                updatePageTitle(viewPagerView.currentItem)
            }
        }

    }

    private fun updatePageTitle(position: Int) {

        if (list.isEmpty()) {
            toolbar.title = ""
        } else {
            // Position 0 in a list of 3 gives "1/3"; coerceAtLeast keeps a negative position from
            // showing as 0.
            toolbar.title = (position.coerceAtLeast(0) + 1).toString() + '/' + list.size.toString()
        }

    }

    override fun layout(): Int {
        return R.layout.frg_media_preview
    }

}
