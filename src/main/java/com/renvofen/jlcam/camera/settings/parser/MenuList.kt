/*
 * Gson mapping for JSON whose "Menu Description" object holds a "Menu" array. menuList exposes
 * that array, or an empty list when either level is missing.
 */
package com.renvofen.jlcam.camera.settings.parser

import com.google.gson.annotations.SerializedName
import com.renvofen.jlcam.camera.settings.Menu

class MenuList {

    @SerializedName("Menu Description")
    private var menuDescription: MenuDescription? = null

    val menuList: List<Menu>
        get() = menuDescription?.menuList ?: emptyList()

    private class MenuDescription {
        @SerializedName("Menu")
        val menuList: List<Menu> = emptyList()
    }
}
