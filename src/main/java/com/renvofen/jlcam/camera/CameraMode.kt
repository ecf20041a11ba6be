/*
 * Camera mode names as strings, where only photo and video capture count as media modes.
 */
package com.renvofen.jlcam.camera

object CameraMode {
    const val PHOTO = "PhotoCapture"
    const val VIDEO = "VideoCapture"
    const val SETUP = "Setup"
    const val STORAGE = "Storage"
    const val CAMERA = "Camera"

    fun isMediaMode(mode: String) = when (mode) {
        PHOTO, VIDEO -> true
        else -> false
    }

}
