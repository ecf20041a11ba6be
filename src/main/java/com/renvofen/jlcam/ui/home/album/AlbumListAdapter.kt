/*
 * Feeds a RecyclerView with AlbumItemView rows and runs a selection mode through one shared click
 * listener. Each bind gives the view the mode flag, its item and that listener, and selections are
 * kept in each item's select flag.
 */
package com.renvofen.jlcam.ui.home.album

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class AlbumListAdapter(clickEvent: (longClick: Boolean, data: AlbumItemView.AlbumItem) -> Unit) : RecyclerView.Adapter<AlbumListAdapter.ViewHolder>() {
    val data = ArrayList<AlbumItemView.AlbumItem>()

    private val clickEventListener: (longClick: Boolean, data: AlbumItemView.AlbumItem?) -> Unit

    var selectView: Boolean = false
        set(value) {
            // Only a real change rebinds every row, so visible views show or hide their
            // checkboxes.
            if (value != field) {
                field = value
                notifyDataSetChanged()
            }
            // Leaving selection mode clears every item's flag, even when the mode was already off.
            if (value == false) {
                data.forEach { it.select = false }
            }
        }

    init {
        // A long press outside the mode selects the item, reports (true, item) and enters the
        // mode. A tap inside the mode toggles the item's flag. A tap outside the mode reports
        // (false, item). A long press inside the mode does nothing.
        clickEventListener = { longClick: Boolean, data: AlbumItemView.AlbumItem? ->
            if (longClick and !selectView) {
                data?.apply {
                    select = true
                    clickEvent.invoke(true, this)
                }
                selectView = true
            }
            if (!longClick and selectView) {
                data?.apply { select = !select }
            }
            if (!longClick and !selectView && data != null) {
                clickEvent.invoke(false, data)
            }
        }
    }

    fun removeItem(paths: Array<String>) {
        // Items match by exact filePath, and paths with no match are ignored; if nothing matches,
        // no rebind happens.
        val wait = data.filter { item -> paths.any { it == item.filePath } }
        if (wait.isNotEmpty()) {
            data.removeAll(wait)
            notifyDataSetChanged()
        }
    }

    fun getSelectItems(): List<AlbumItemView.AlbumItem> {
        return data.filter { item -> item.select }
    }

    fun selectAll(selectAll: Boolean) {
        if (!selectView) return
        data.forEach {
            it.select = selectAll
        }
        notifyDataSetChanged()
    }

    fun submitList(list: List<AlbumItemView.AlbumItem>) {
        // New items are appended to the existing ones rather than replacing them.
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.context)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.view.checkView = selectView
        // itemPosition is rewritten on every bind with the index the item was bound at.
        holder.view.data = data[position].apply {
            itemPosition = position
        }
        holder.view.clickEventListener = clickEventListener
    }

    class ViewHolder(context: Context) : RecyclerView.ViewHolder(AlbumItemView(context)) {
        val view: AlbumItemView = itemView as AlbumItemView
    }
}
