/*
 * Asks the user to confirm with the title and a fixed message, and reports a change only when OK
 * is pressed; cancel closes without notifying, and the reported value is always "0".
 */
package com.renvofen.jlcam.ui.camera.settings.preferences

import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

open class ConfirmDialogPreference(private val msg: String) : Preference() {
    override val setValue: String
        get() = "0"

    override fun onClick(viewDelegate: PreferenceViewDelegate) {
        // Clicks are ignored while a setting is in progress.
        if (setting) {
            return
        }
        AlertDialog.Builder(viewDelegate.getView().context).setTitle(title).setMessage(msg)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface?, i: Int) {
                    notifyChange()
                }
            })
            .show()
    }
}
