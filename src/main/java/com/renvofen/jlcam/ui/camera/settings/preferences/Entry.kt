/*
 * Pairs a display name with the value stored when that name is chosen.
 */
package com.renvofen.jlcam.ui.camera.settings.preferences

data class Entry(
    val name: String,
    val value: String
)
