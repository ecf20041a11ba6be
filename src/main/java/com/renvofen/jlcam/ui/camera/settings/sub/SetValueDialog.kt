/*
 * Lets the user switch a menu value on or off and edit its text, returning both as a Result.
 * onCreate shows the menu name and summary, links the edit field's visibility to the switch, then
 * sets the switch from the menu's position. getResult reads the switch and the field when it is
 * called, so it reflects whatever is on screen at that moment.
 */
package com.renvofen.jlcam.ui.camera.settings.sub

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.renvofen.jlcam.R
import com.renvofen.jlcam.camera.settings.Menu
import com.renvofen.jlcam.ui.camera.settings.BottomSettingsDialog

class SetValueDialog(context: Context, private val menu: Menu): BottomSettingsDialog<SetValueDialog.Result>(context) {
    /**
     * value is the raw field text, and it is returned even when on is false and the field is
     * hidden.
     */
    data class Result(val on: Boolean, val value: String)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.menuNameView).text = menu.name
        findViewById<EditText>(R.id.valueEditView).setText(menu.summary)
        findViewById<Switch>(R.id.switchView).setOnCheckedChangeListener { _, isChecked ->
            findViewById<EditText>(R.id.valueEditView).visibility = if (isChecked) View.VISIBLE else View.GONE
            if (isChecked) {
                // Selecting all and requesting focus let the first keystroke replace the previous
                // value.
                findViewById<EditText>(R.id.valueEditView).selectAll()
                findViewById<EditText>(R.id.valueEditView).requestFocus()
            }
        }

        /**
         * Position 0 means on and any other position means off; because the listener is already
         * attached, a change here also shows or hides the field.
         */
        findViewById<Switch>(R.id.switchView).isChecked = menu.currentPositionInt == 0

        setTitleByInternal(menu.name)
    }

    override fun getResult(): Result {
        val on = findViewById<Switch>(R.id.switchView).isChecked
        val value = findViewById<EditText>(R.id.valueEditView).text.toString()
        return Result(on, value)
    }

    override fun contentLayout(): Int {
        return R.layout.dialog_set_value
    }

    override fun fullLayout(): Int {
        return FULL_LAYOUT_HALF
    }

    override fun doneButtonClickEvent() {
        super.doneButtonClickEvent()
        // The base done handling runs first, and then the dialog closes itself.
        this@SetValueDialog.cancel()
    }
}
