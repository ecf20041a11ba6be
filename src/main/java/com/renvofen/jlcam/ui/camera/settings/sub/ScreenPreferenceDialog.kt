/*
 * Shows a ScreenPreference's child preferences as a scrollable list inside the bottom dialog.
 * onCreate sets the title, fills a SettingsAdapter built from the preference's changeEvent, and
 * hides the done button. With no confirm step, getResult just returns a fixed 0.
 */
package com.renvofen.jlcam.ui.camera.settings.sub

import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.renvofen.jlcam.R
import com.renvofen.jlcam.ui.camera.settings.BottomSettingsDialog
import com.renvofen.jlcam.ui.camera.settings.SettingsAdapter
import com.renvofen.jlcam.ui.camera.settings.preferences.ScreenPreference
import com.renvofen.jlcam.ui.widget.NiceLinearLayoutManager

class ScreenPreferenceDialog(context: Context, private val preference: ScreenPreference): BottomSettingsDialog<Any>(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitleByInternal(preference.title)

        SettingsAdapter(preference.changeEvent).apply {
            // toList hands the adapter a separate list, so later changes to preference.preferences
            // appear only if they are submitted again.
            submitList(preference.preferences.toList())
            findViewById<RecyclerView>(R.id.recyclerView).adapter = this
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = NiceLinearLayoutManager(context)

        hideDoneButton()
    }

    override fun getResult(): Any {
        return 0
    }

    override fun contentLayout(): Int {
        return R.layout.dialog_screen
    }

    override fun fullLayout(): Int {
        return FULL_LAYOUT_ALL
    }
}
