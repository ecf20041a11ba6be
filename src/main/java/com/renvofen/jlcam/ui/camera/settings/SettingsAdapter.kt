/*
 * Shows a list of Preference objects as PreferenceView rows in a RecyclerView and gives each item
 * the shared change event when the list is submitted.
 */
package com.renvofen.jlcam.ui.camera.settings

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renvofen.jlcam.ui.camera.settings.preferences.Preference
import com.renvofen.jlcam.ui.camera.settings.preferences.PreferenceView

class SettingsAdapter(private val event: Preference.PreferenceChangeEvent? = null):
    RecyclerView.Adapter<SettingsAdapter.ViewHolder>() {

    private var data: List<Preference> = emptyList()


    fun clear(){
        // Items dropped here keep the changeEvent that submitList gave them.
        data = emptyList()
        notifyDataSetChanged()
    }

    fun submitList(list: List<Preference>) {
        data = list
        // Every item's changeEvent is overwritten with the adapter's event, which becomes null
        // when no event was passed, and then the whole list is rebound rather than diffed.
        data.forEach {
            it.changeEvent = event
        }
        notifyDataSetChanged()
    }

    class ViewHolder(context: Context) :
        RecyclerView.ViewHolder(PreferenceView(context)) {
        val view = itemView as PreferenceView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // viewType is ignored, so every row is the same PreferenceView.
        return ViewHolder(parent.context)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.view.preference = data[position]
    }

}
