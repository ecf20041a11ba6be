/*
 * Shows a bottom dialog for choosing between a normal mode, a time-lapse mode and off, each with
 * its own time setting. Choices are kept in itemPosition and time until Done is pressed. Picking
 * normal or time-lapse also opens a TimePreferencesDialog with the bounds for that mode, and its
 * result replaces the pending time. doneButtonClickEvent writes both values back to the
 * TimeLapsePreference, notifies listeners and passes the preference to the PreferenceViewDelegate.
 */
package com.renvofen.jlcam.ui.camera.settings.sub

import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import com.renvofen.jlcam.R
import com.renvofen.jlcam.ui.camera.settings.BottomSettingsDialog
import com.renvofen.jlcam.ui.camera.settings.preferences.PreferenceViewDelegate
import com.renvofen.jlcam.ui.camera.settings.preferences.TimeLapsePreference

class TimeLapsePreferenceDialog(context: Context, private val preference: TimeLapsePreference, private val viewDelegate: PreferenceViewDelegate) : BottomSettingsDialog<Any>(context) {
    override fun getResult(): Any = TODO("not implemented")
    /**
     * Pending choice: 0 is normal, 1 is time-lapse and 2 is off, the same order selectItem uses
     * for the radio buttons.
     */
    private var itemPosition = 0
    /**
     * Pending time text. It starts as preference.time and is replaced by the time dialog's result,
     * such as "00:05:00".
     */
    private var time = ""

    override fun contentLayout(): Int {
        return R.layout.dialog_timelapse
    }

    override fun fullLayout(): Int {
        return FULL_LAYOUT_ALL
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Sets the radio buttons from the stored position before any click, so the pending
        // position matches the preference if Done is pressed straight away.
        selectItem(preference.position)
        time = preference.time

        findViewById<LinearLayout>(R.id.normalItemView)!!.setOnClickListener {
            selectItem(0)
            showTimeSetDialog(0)
        }
        findViewById<LinearLayout>(R.id.tlItemView)!!.setOnClickListener {
            selectItem(1)
            showTimeSetDialog(1)
        }
        findViewById<LinearLayout>(R.id.offItemView)!!.setOnClickListener {
            selectItem(2)
        }

        findViewById<TextView>(R.id.normalTitleView)!!.text = preference.normalTitle
        findViewById<TextView>(R.id.tlTitleView)!!.text = preference.tlTitle
        findViewById<TextView>(R.id.offTitleView)!!.text = preference.offTitle

        setTitleByInternal(preference.title)
    }

    /**
     * This is the only place the pending values reach the preference. If the dialog is closed any
     * other way, the shown code writes nothing back.
     */
    override fun doneButtonClickEvent() {
        preference.copy()
        preference.position = itemPosition
        preference.time = time
        preference.notifyChange()
        viewDelegate.updatePreference(preference)
        cancel()
    }

    private fun showTimeSetDialog(position: Int) {
        // Bounds are "H:M:S" strings for the chosen mode. Through timeStrToInt, a missing or
        // non-numeric part becomes 0, so a bound of "01:30" gives a seconds bound of 0.
        val min = if (position == 0) preference.normalMin.split(":") else preference.tlMin.split(":")
        val max = if (position == 0) preference.normalMax.split(":") else preference.tlMax.split(":")
        val time = preference.time.split(":")

        // Passing false shows the seconds field as well. The returned text only updates the
        // pending time and still needs Done here to be saved.
        TimePreferencesDialog(context, false)
            .setHour(timeStrToInt(time.getOrNull(0)), timeStrToInt(min.getOrNull(0)), timeStrToInt(max.getOrNull(0)))
            .setMinute(timeStrToInt(time.getOrNull(1)), timeStrToInt(min.getOrNull(1)), timeStrToInt(max.getOrNull(1)))
            .setSec(timeStrToInt(time.getOrNull(2)), timeStrToInt(min.getOrNull(2)), timeStrToInt(max.getOrNull(2)))
            .setDoneButtonClickEvent { _, result -> this.time = result }
            .show()
    }

    private fun timeStrToInt(s: String?): Int {
        // Returns 0 for null, for an empty part, or for text such as "5s".
        return s?.toIntOrNull() ?: 0
    }

    /**
     * A position outside 0..2 clears all three radio buttons but is still stored.
     */
    private fun selectItem(position: Int) {
        findViewById<RadioButton>(R.id.normalRadioButton)!!.isChecked = position == 0
        findViewById<RadioButton>(R.id.tlRadioButton)!!.isChecked = position == 1
        findViewById<RadioButton>(R.id.offRadioButton)!!.isChecked = position == 2
        this.itemPosition = position
    }

    // Inserts ":" after every second character, e.g. "013000" -> "01:30:00"
    private fun formatTime(time: String): String {
        val sb = StringBuilder()
        val l = time.length - 1
        var i = 0
        time.forEach {
            sb.append(it)
            // The first check stops a colon after the last character. For "0130", l is 3, so no
            // colon follows the final "0"; an odd length such as "013" gives "01:3".
            if (i++ < l && i % 2 == 0) sb.append(":")
        }
        return sb.toString()
    }
}
