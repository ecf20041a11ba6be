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
     * The snapshot starts at the constructor values, so restore() before any copy() reverts to
     * them.
     */
    private var copyPosition = position
    private var copyTime = time
    private var summary = ""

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

    override fun setSummary(summary: String) {
        this.summary = summary
    }

    override fun getSummary(): String {
        // Only position drives the summary, not the value given to setSummary. 0 and 1 pick their
        // titles, and any other value shows offTitle.
        return when (position) {
            0 -> normalTitle
            1 -> tlTitle
            else -> offTitle
        }
    }

    override fun onClick(viewDelegate: PreferenceViewDelegate) {
        // No dialog opens while setting is true.
        if (setting) return
        val dialog =
            TimeLapsePreferenceDialog(
                viewDelegate.view.context,
                this,
                viewDelegate
            )
        dialog.show()
    }


}
