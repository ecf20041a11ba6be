/*
 * Checks the camera menu from loading to sending. WifiCamera.getAllSettings reads the menu from a
 * stub camera, MenuItemView shows one Menu by its uiType, and MenuSettingDelegate opens the
 * matching dialog and passes the edited values to its callback as Property pairs. The camera is
 * stopped right after loading, so the UI steps work on the parsed Menu objects alone. sent records
 * each callback in order, and each step checks only its last entry.
 */
package com.renvofen.jlcam

import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.renvofen.jlcam.camera.WifiCamera
import com.renvofen.jlcam.camera.settings.Menu
import com.renvofen.jlcam.ui.camera.settings.MenuItemView
import com.renvofen.jlcam.ui.camera.settings.MenuSettingDelegate
import com.renvofen.jlcam.ui.camera.settings.sub.SetValueDialog
import com.renvofen.jlcam.ui.camera.settings.sub.SubMenuDialog
import com.renvofen.jlcam.ui.camera.settings.sub.TargetTimeDialog
import com.renvofen.jlcam.ui.camera.settings.sub.TimePreferencesDialog
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CameraMenuTest {

    @Test
    fun buildsMenusShowsThemByTypeAndHandsEditsToTheCallback() {
        val camera = TestCamera.start()
        // try/finally stops the stub camera even when loading or parsing throws.
        val menus = try {
            runBlocking { WifiCamera.getAllSettings() }
        } finally {
            camera.stop()
        }
        // associateBy keeps only the last Menu for a repeated cmd, so the keys looked up below
        // must be unique.
        val byCmd = menus.associateBy { it.cmd }
        // The uiTypes are compared in the order the camera lists its menus, so a reordering fails
        // this check.
        assertEquals(listOf(100, 102, 108, 104, 104, 101, 101, 106, 103, -1, -1, 110), menus.map { it.uiType })
        assertEquals("Video", byCmd.getValue("Mode").currentValue)
        assertEquals("1234", byCmd.getValue("PasswordProtectionMode").summary)
        assertEquals("JL-1.0.4", byCmd.getValue("FW Version").currentValue)
        // The nocmd menu holds a sub-list of items, with their own uiTypes and values.
        val dateItems = byCmd.getValue("nocmd").item
        assertEquals(listOf(100, 107, 109), dateItems.map { it.uiType })
        assertEquals("YY/MM/DD", dateItems[0].value)

        val activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        val view = MenuItemView(activity)
        view.data = byCmd.getValue("BeepSound")
        assertEquals(View.VISIBLE, view.findViewById<Switch>(R.id.switchView).visibility)
        assertTrue(view.findViewById<Switch>(R.id.switchView).isChecked)
        view.data = byCmd.getValue("PasswordProtectionMode")
        assertEquals(View.VISIBLE, view.findViewById<Switch>(R.id.switchView).visibility)
        // The password item shows as a switch and hides its current value text.
        assertEquals(View.GONE, view.findViewById<TextView>(R.id.currentValueView).visibility)

        val sent = mutableListOf<List<MenuSettingDelegate.Property>>()
        val delegate = MenuSettingDelegate(activity, object : MenuSettingDelegate.MenuSettingDelegateCallback {
            override fun onMenuSettingDelegateCallback(menu: Menu, property: Array<MenuSettingDelegate.Property>) {
                sent.add(property.toList())
            }
        })
        // The click handler is set once and keeps working when data is replaced afterwards.
        view.click(delegate::menuClick)
        view.data = byCmd.getValue("BeepSound")
        view.findViewById<View>(R.id.itemView).performClick()
        // A switch row sends its value straight away, with no dialog.
        assertEquals(listOf(MenuSettingDelegate.Property("BeepSound", "1")), sent.last())

        delegate.menuClick(byCmd.getValue("Mode"))
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        // Picking row 0 of the Mode list sends that row's position as the value.
        assertEquals(listOf(MenuSettingDelegate.Property("Mode", "0")), sent.last())

        delegate.menuClick(byCmd.getValue("PasswordProtectionMode"))
        (ShadowDialog.getLatestDialog() as SetValueDialog).findViewById<View>(R.id.doneButton)!!.performClick()
        // Confirming the password dialog sends the protection mode and the password together, in
        // that order.
        assertEquals(listOf(MenuSettingDelegate.Property("PasswordProtectionMode", "1"),
            MenuSettingDelegate.Property("Password", "1234")), sent.last())

        delegate.menuClick(byCmd.getValue("TimeLapseMode"))
        val subMenu = ShadowDialog.getLatestDialog() as SubMenuDialog
        val rows = subMenu.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)!!
        // Measuring and laying out the list makes the RecyclerView create child rows that can be
        // clicked.
        rows.measure(0, 0)
        rows.layout(0, 0, 480, 800)
        rows.getChildAt(1).performClick()
        assertEquals(listOf(MenuSettingDelegate.Property("TimeLapseMode", "1")), sent.last())

        // Without selection, a row's pick is still sent as that row's position.
        delegate.menuClick(byCmd.getValue("nocmd"))
        val screenRows = (ShadowDialog.getLatestDialog() as SubMenuDialog).findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)!!
        screenRows.item(2).performClick()
        typeTime(0, 0, 3, 0, 0, 7)
        // The six typed digits come out as CurrentTime 073000, sent together with the row pick.
        assertEquals(listOf(MenuSettingDelegate.Property("nocmd", "2"), MenuSettingDelegate.Property("CurrentTime", "073000")), sent.last())

        delegate.menuClick(byCmd.getValue("TargetRecordingTime"))
        val target = ShadowDialog.getLatestDialog() as TargetTimeDialog
        target.findViewById<View>(R.id.timeStartItemView)!!.performClick()
        typeTime(0, 0, 3, 0, 0, 7)
        // getResult's first value is the start time, formatted with colons.
        assertEquals("07:30:00", target.getResult().first)
    }

    /**
     * Types the digits into the open time dialog and confirms it through its done button.
     */
    private fun typeTime(vararg digits: Int) {
        typeDigits(*digits)
        (ShadowDialog.getLatestDialog() as TimePreferencesDialog).findViewById<View>(R.id.doneButton)!!.performClick()
    }
}
