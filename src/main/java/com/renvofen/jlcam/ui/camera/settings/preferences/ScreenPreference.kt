/*
 * Groups child preferences behind a single row; a click opens a ScreenPreferenceDialog for this
 * group. Assigning changeEvent here also pushes the same listener to every child, so their changes
 * reach one handler.
 */
package com.renvofen.jlcam.ui.camera.settings.preferences

import com.renvofen.jlcam.ui.camera.settings.sub.ScreenPreferenceDialog

class ScreenPreference(val preferences: Array<Preference>) : Preference() {

    override fun onClick(viewDelegate: PreferenceViewDelegate) {
        val context = viewDelegate.getView().context
        val dialog = ScreenPreferenceDialog(context, this)
        dialog.show()
    }

    override var changeEvent: PreferenceChangeEvent? = null
        set(value) {
            field = value
            for (preference in preferences) {
                preference.changeEvent = field
            }
        }
}
