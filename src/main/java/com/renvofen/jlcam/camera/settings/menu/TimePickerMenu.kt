/*
 * A menu entry that also carries a fixed hms string.
 */
package com.renvofen.jlcam.camera.settings.menu

class TimePickerMenu(uiType: Int, name: String, cmd: String, val hms: String) :
    Menu(uiType, name, cmd)
