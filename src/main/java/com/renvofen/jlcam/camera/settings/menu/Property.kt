/*
 * Data class pairing a name with an id, with generated equality, hashing and copy.
 */
package com.renvofen.jlcam.camera.settings.menu

data class Property(val name: String, val id: String)
