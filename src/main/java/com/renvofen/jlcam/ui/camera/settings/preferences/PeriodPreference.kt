/*
 * Holds an on/off switch with start and stop times, edited in a separate dialog that receives this
 * preference and the view delegate; copy() and restore() snapshot and roll back all three values.
 */
package com.renvofen.jlcam.ui.camera.settings.preferences

import com.renvofen.jlcam.ui.camera.settings.sub.PeriodPreferenceDialog

class PeriodPreference(
    val onText: String,
    val offText: String,
    toggle: Boolean,
    val timeStartTitle: String,
    val timeStopTitle: String,
    timeStart: String,
    timeStop: String
) : Preference() {

    private var copyToggle: Boolean = toggle
    private var copyTimeStart: String = timeStart
    private var copyTimeStop: String = timeStop

    var toggle: Boolean = toggle
    var timeStart: String = timeStart
    var timeStop: String = timeStop

    override var summary: String = ""
        get() {
            // For example, on with "08:00" and "18:00" shows "08:00 - 18:00"; off shows offText.
            return if (toggle) "$timeStart - $timeStop" else offText
        }

    override fun onClick(viewDelegate: PreferenceViewDelegate) {
        if (setting) {
            return
        }
        val context = viewDelegate.getView().context
        PeriodPreferenceDialog(context, viewDelegate, this).show()
    }

    override fun copy() {
        super.copy()
        copyToggle = toggle
        copyTimeStart = timeStart
        copyTimeStop = timeStop
    }

    override fun restore() {
        super.restore()
        toggle = copyToggle
        timeStart = copyTimeStart
        timeStop = copyTimeStop
        // Notifies with restore set, so the listener can tell a rollback from a user change.
        notifyChange(true)
    }

}
