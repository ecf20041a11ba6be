/*
 * Writes the picked time into TargetTimeDialog's stop value view, looking up the view by id on
 * each call. The dialog argument goes unused.
 */
package com.renvofen.jlcam.ui.camera.settings.sub

import android.widget.TextView
import com.renvofen.jlcam.R
import com.renvofen.jlcam.ui.camera.settings.BottomSettingsDialog

internal class TargetTimeStopValueCallback(private val outer: TargetTimeDialog) : ( BottomSettingsDialog<*>, String) -> Unit {
    override fun invoke(dialog: BottomSettingsDialog<*>, v: String) {
        outer.findViewById<TextView>(R.id.timeStopValueView).text = v
    }
}
