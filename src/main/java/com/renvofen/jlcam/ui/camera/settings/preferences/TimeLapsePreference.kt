/*
 * Holds a time-lapse mode index and time value and opens a dialog to edit them. copy() snapshots
 * both, and restore() writes the snapshot back and calls notifyChange(true), so calling copy()
 * before editing lets restore() undo the edits.
 */
package com.renvofen.jlcam.ui.camera.settings.preferences

import com.renvofen.jlcam.ui.camera.settings.sub.TimeLapsePreferenceDialog

class TimeLapsePreference(
    val normalTitle: String,
    val tlTitle: String,
    val offTitle: String,
    var position: Int,
    var time: String,
    val normalMin: String,
    val tlMin: String,
    val normalMax: String,
    val tlMax: String
) : Preference() {

    /**
     * The snapshot starts at the constructor values, so calling restore() before any copy()
     * returns to them.
     */
    private var copyPosition = position
    private var copyTime = time

    override fun restore() {
        super.restore()
        position = copyPosition
        time = copyTime
        notifyChange(true)
    }

    override fun copy() {
        super.copy()
        copyPosition = position
        copyTime = time
    }

    override var summary: String = ""
        // Only position drives the summary, not the value assigned. 0 and 1 pick their titles,
        // and any other value shows offTitle.
        get() = when (position) {
            0 -> normalTitle
            1 -> tlTitle
            else -> offTitle
        }

    override fun onClick(viewDelegate: PreferenceViewDelegate) {
        // Returns without opening a dialog while the inherited setting flag is true.
        if (setting) return
        val dialog =
            TimeLapsePreferenceDialog(
                viewDelegate.getView().context,
                this,
                viewDelegate
            )
        dialog.show()
    }


}
