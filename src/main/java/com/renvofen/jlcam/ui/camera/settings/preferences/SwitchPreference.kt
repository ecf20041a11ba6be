/*
 * Toggle preference that snapshots its previous state before each flip, so that restore can revert
 * the state and send a change notification.
 */
package com.renvofen.jlcam.ui.camera.settings.preferences

class SwitchPreference(val onText: String = "", val offText: String = "", var isChecked: Boolean) :
    Preference() {

    //上一次状态
    private var copyChecked: Boolean = isChecked

    override fun restore() {
        super.restore()
        isChecked = copyChecked
        notifyChange(true)
    }

    override fun copy() {
        super.copy()
        copyChecked = isChecked
    }

    /**
     * Checked sends "0" and unchecked sends "1", matching the builder's reading of "0" as on.
     */
    override val setValue: String
        get() = if (isChecked) "0" else "1"

    override fun onClick(viewDelegate: PreferenceViewDelegate) {
        // Clicks are ignored while setting is true.
        if (setting) {
            return
        } else {
            copy()
        }
        isChecked = !isChecked
        super.onClick(viewDelegate)
        notifyChange()
    }
}
