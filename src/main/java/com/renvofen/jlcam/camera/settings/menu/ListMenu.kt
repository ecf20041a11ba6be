/*
 * A menu entry holding an array of Property choices plus a mutable listWhich value.
 */
package com.renvofen.jlcam.camera.settings.menu

class ListMenu(
    uiType: Int,
    name: String,
    cmd: String,
    val list: Array<Property>,
    var listWhich: Int
) :
    Menu(uiType, name, cmd)
