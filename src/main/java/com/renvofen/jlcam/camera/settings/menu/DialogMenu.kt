/*
 * A menu entry that also carries a fixed hint string.
 */
package com.renvofen.jlcam.camera.settings.menu

class DialogMenu(uiType: Int, name: String, cmd: String, val hint: String) :
    Menu(uiType, name, cmd)
