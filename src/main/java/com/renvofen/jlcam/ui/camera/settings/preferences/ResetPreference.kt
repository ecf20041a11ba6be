/*
 * Confirm-dialog subtype that the builder creates for the Reset command.
 */
package com.renvofen.jlcam.ui.camera.settings.preferences

class ResetPreference(msg: String) : ConfirmDialogPreference(msg) {

}
