/*
 * Base menu entry with fixed uiType, name and cmd, and mutable summary text.
 */
package com.renvofen.jlcam.camera.settings.menu

open class Menu(
    val uiType: Int,
    val name: String,
    val cmd: String
) {

    var summary: String = ""
}
