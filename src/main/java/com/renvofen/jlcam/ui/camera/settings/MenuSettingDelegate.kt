/*
 * Turns a tap on a settings Menu into an edit. Depending on uiType it opens a single-choice list,
 * a confirmation, a value dialog or a sub-menu dialog, or it toggles directly, and it reports the
 * chosen values to the callback as an array of Property(cmd, id) pairs. The caller supplies the
 * Menu, for example from MenuItemView.click, and the callback decides what to do with the pairs;
 * nothing is stored here.
 */
package com.renvofen.jlcam.ui.camera.settings

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.renvofen.jlcam.R
import com.renvofen.jlcam.camera.settings.Menu
import com.renvofen.jlcam.ui.camera.settings.sub.SetValueDialog
import com.renvofen.jlcam.ui.camera.settings.sub.SubMenuDialog
import com.renvofen.jlcam.ui.camera.settings.sub.TargetTimeDialog

class MenuSettingDelegate(private val context: Context, private val callback: MenuSettingDelegateCallback) {

    fun menuClick(menu: Menu) {
        // A uiType with no branch, such as 103, does nothing on tap.
        when (menu.uiType) {
            100 -> {
                // The selected index becomes the value, so picking the third entry sends
                // Property(menu.cmd, "2"); the preselected row is menu.currentPositionInt.
                AlertDialog.Builder(context)
                    .setTitle(menu.name)
                    .setSingleChoiceItems(menu.item.map { it.name }.toTypedArray(),
                        menu.currentPositionInt) { dialog, which ->
                        callback.onMenuSettingDelegateCallback(
                            menu, arrayOf(
                                MenuSettingDelegate.Property(
                                    menu.cmd,
                                    which.toString()
                                )
                            )
                        )
                        dialog.dismiss()
                    }
                    .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                    .show()
            }
            // The callback fires only on OK, always with the value "0"; cancel just closes the
            // dialog.
            101 -> AlertDialog.Builder(context)
                .setTitle("${menu.name}?")
                .setIcon(R.drawable.ic_warning_black_24dp)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    callback.onMenuSettingDelegateCallback(
                        menu,
                        arrayOf(MenuSettingDelegate.Property(menu.cmd, "0"))
                    )
                }
                .show()
            102 -> {

                // This toggles without a dialog by comparing the string currentPosition: "0" sends
                // "1", and anything else sends "0".
                callback.onMenuSettingDelegateCallback(
                    menu,
                    arrayOf(
                        MenuSettingDelegate.Property(
                            menu.cmd,
                            if (menu.currentPosition == "0") "1" else "0"
                        )
                    )
                )

            }
            104 -> {

                // Two properties go out in one call: the main cmd with "0" when result.on is true
                // and "1" otherwise, then getSubCmd() with the entered value.
                SetValueDialog(context, menu).setDoneButtonClickEvent { _, result ->
                    callback.onMenuSettingDelegateCallback(
                        menu,
                        arrayOf(
                            MenuSettingDelegate.Property(menu.cmd, if (result.on) "0" else "1"),
                            MenuSettingDelegate.Property(menu.getSubCmd(), result.value)
                        )
                    )
                }.show()


            }
            106->{
                // No callback is attached here, so any result stays inside TargetTimeDialog.
                TargetTimeDialog(context, menu).show()
            }
            108 -> {
                // Each (command, value) pair from the dialog becomes one Property, in the dialog's
                // order.
                SubMenuDialog(context, menu,true).setDoneButtonClickEvent { _, result ->
                    val results = result.map {
                      MenuSettingDelegate.Property(it.first,it.second)
                    }.toTypedArray()
                    callback.onMenuSettingDelegateCallback(menu,results)
                }.show()

            }
            110->{
                SubMenuDialog(context, menu,false).setDoneButtonClickEvent { _, result ->
                    val results = result.map {
                        MenuSettingDelegate.Property(it.first,it.second)
                    }.toTypedArray()
                    callback.onMenuSettingDelegateCallback(menu,results)
                }.show()
            }
        }
    }

    interface MenuSettingDelegateCallback {
        fun onMenuSettingDelegateCallback(menu: Menu, property: Array<Property>)
    }
    data class Property(val cmd:String,val id:String)
}
