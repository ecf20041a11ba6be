/*
 * A menu entry whose boolean state is kept in mutable isCheck.
 */
package com.renvofen.jlcam.camera.settings.menu

class SwitchMenu(uiType: Int, name: String, cmd: String, var isCheck: Boolean) :
    Menu(uiType, name, cmd)
