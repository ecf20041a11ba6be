/*
 * Lets a preference rebind its row and reach the row's View.
 */
package com.renvofen.jlcam.ui.camera.settings.preferences

import android.view.View

interface PreferenceViewDelegate {

    fun updatePreference(preference: Preference)

    fun getView(): View
}
