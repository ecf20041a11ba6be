/*
 * Feeds a RecyclerView with AlbumItemViews from the data list it owns, and tracks whether
 * selection mode is on. Clicks go through one shared listener. It switches selection on or off,
 * toggles an item, or opens it, then passes every click on to the caller's event. Partial rebinds
 * use payload 0 for a change of selection mode and payload 1 for download state. Paging works
 * through loadStatus: submitList sets it idle, and binding near the end sets it to loading and
 * fires loadMoreEvent once.
 */
package com.renvofen.jlcam.ui.camera.album

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.renvofen.jlcam.camera.AlbumItem

class CameraAlbumAdapter(
    private val event: AlbumItemView.ClickEvent<in AlbumItem>,
    private val clickEvent: (AlbumItem) -> Unit
) : RecyclerView.Adapter<CameraAlbumAdapter.ViewHolder>() {

    var selectView: Boolean = false
        set(value) {
            if (value != field) {
                field = value
                notifyItemRangeChanged(0, itemCount, 0)
            }
        }

    val data = arrayListOf<AlbumItem>()

    private val clickEventListener = object : AlbumItemView.ClickEvent<AlbumItem> {
        // A long click outside selection mode selects the item and turns the mode on; inside the
        // mode a long click changes nothing here. Either way, it is still passed on to event.
        override fun onClick(longClick: Boolean, data: AlbumItem?) {
            if (longClick) {
                if (!selectView) {
                    data?.select = true
                    selectView = true
                }
            }
            if (!longClick && selectView) {
                data?.select = !(data?.select ?: false)
            }
            if (!longClick && !selectView) {
                data?.also { clickEvent(it) }
            }
            event.onClick(longClick, data)
        }
    }

    // -1 idle, 0 loading, 1 no more data
    private var loadStatus = 1
    /**
     * Load-more fires when a bound position is within the last five and the list has more than
     * five items. With 20 items, binding position 15 triggers it.
     */
    private val loadMoreTriggerSize = 5
    var loadMoreEvent: (() -> Unit)? = null

    fun getSelectItems(): List<AlbumItem> {
        return data.filter { it.select }
    }

    fun loading(){
        loadStatus = 0
    }

    fun loadEnd(){
        loadStatus = 1
    }

    fun loadIdle(){
        loadStatus = -1
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.context)
    }

    /**
     * With no payload, super falls back to the full two-argument bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNotEmpty()) {
            // payload 1: download state changed, otherwise: selection mode changed
            if (payloads.first() == 1){
                holder.view.updateDownloadState()
            }else{
                holder.view.selectView = selectView
                // Leaving selection mode clears each rebound item's flag, so no stale selection
                // survives.
                if (!selectView) {
                    data[position].select = false
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.view.selectView = selectView
        val item = data[position]
        if (!selectView) {
            item.select = false
        }
        // The item's position is refreshed on every full bind.
        item.itemPosition = position
        holder.view.data = item
        @Suppress("UNCHECKED_CAST")
        holder.view.clickEventListener = clickEventListener as AlbumItemView.ClickEvent<AlbumItemView.ItemData>
        if (loadStatus == -1 && position >= itemCount - loadMoreTriggerSize && itemCount > loadMoreTriggerSize){
            // Setting loading before invoking the callback stops further binds from firing it
            // again until loadIdle or submitList.
            loadStatus = 0
            loadMoreEvent?.invoke()
        }
    }

    fun selectAll(select: Boolean) {
        // Does nothing outside selection mode.
        if (!selectView) return
        data.forEach {
            it.select = select
        }

        notifyItemRangeChanged(0, itemCount, 0)
    }

    fun updateDownloadState() {
        notifyItemRangeChanged(0, itemCount, 1)
    }

    fun removeSelectItem() {
        // Items are removed by equality against the filtered selection.
        data.removeAll(getSelectItems())
        notifyDataSetChanged()
    }

    fun submitList(list: List<AlbumItem>) {
        // Appends rather than replaces, then goes idle so the next bind near the end can request
        // another page.
        data.addAll(list)
        notifyDataSetChanged()
        loadIdle()
    }

    class ViewHolder(context: Context) : RecyclerView.ViewHolder(AlbumItemView(context)) {
        val view = itemView as AlbumItemView
    }

}
