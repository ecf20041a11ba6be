/*
 * Edits a PeriodPreference, which is an on/off switch plus start and stop time strings. The start
 * and stop rows each open a TimePreferencesDialog, and the string it returns replaces that row's
 * value text. The switch controls whether both rows are visible and which title is shown. The
 * preference is written only when the done button is pressed: doneButtonClickEvent copies the
 * switch and both texts into it, calls notifyChange, hands it to the view delegate and closes the
 * dialog.
 */
package com.renvofen.jlcam.ui.camera.settings.sub

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.renvofen.jlcam.R
import com.renvofen.jlcam.ui.camera.settings.BottomSettingsDialog
import com.renvofen.jlcam.ui.camera.settings.preferences.PeriodPreference
import com.renvofen.jlcam.ui.camera.settings.preferences.PreferenceViewDelegate

class PeriodPreferenceDialog(context: Context,
                             private val viewDelegate: PreferenceViewDelegate,
                             private val preference: PeriodPreference): BottomSettingsDialog<Pair<String, String>>(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<LinearLayout>(R.id.timeStartItemView).setOnClickListener {
            // The picked string only goes into the label; it reaches the preference only if the
            // done button is pressed later, so closing this dialog any other way drops it.
            TimePreferencesDialog(context, true).setDoneButtonClickEvent { _: BottomSettingsDialog<*>, s: String ->
                findViewById<TextView>(R.id.timeStartValueView).text = s
            }.show()
        }
        findViewById<LinearLayout>(R.id.timeStopItemView).setOnClickListener {
            TimePreferencesDialog(context, true).setDoneButtonClickEvent { _: BottomSettingsDialog<*>, s: String ->
                findViewById<TextView>(R.id.timeStopValueView).text = s
            }.show()
        }
        // The listener is attached before isChecked is set below, so if setting the switch changes
        // its state, the rows and title update through this code.
        findViewById<Switch>(R.id.switchView).setOnCheckedChangeListener { _, isChecked ->
            findViewById<LinearLayout>(R.id.timeStartItemView).visibility = if (isChecked) View.VISIBLE else View.GONE
            findViewById<LinearLayout>(R.id.timeStopItemView).visibility = if (isChecked) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.switchTitleView).text = if (isChecked) preference.onText else preference.offText
        }

        findViewById<Switch>(R.id.switchView).isChecked = preference.toggle
        // The title and row visibility are set directly, because the listener does not fire when
        // isChecked already equals toggle.
        findViewById<TextView>(R.id.switchTitleView).text = if (preference.toggle) preference.onText else preference.offText
        findViewById<TextView>(R.id.timeStartTitleView).text = preference.timeStartTitle
        findViewById<TextView>(R.id.timeStopTitleView).text = preference.timeStopTitle
        findViewById<TextView>(R.id.timeStartValueView).text = preference.timeStart
        findViewById<TextView>(R.id.timeStopValueView).text = preference.timeStop
        findViewById<LinearLayout>(R.id.timeStartItemView).visibility = if (preference.toggle) View.VISIBLE else View.GONE
        // The stop row copies the start row's visibility, which was just derived from toggle, so
        // the two rows always show or hide together.
        findViewById<LinearLayout>(R.id.timeStopItemView).visibility = if (findViewById<LinearLayout>(R.id.timeStartItemView).visibility == View.VISIBLE) View.VISIBLE else View.GONE

        setTitleByInternal(preference.title)
    }

    override fun getResult(): Pair<String, String> {
        TODO("not implemented")
    }

    override fun contentLayout(): Int {
        return R.layout.dialog_target_time
    }

    override fun fullLayout(): Int {
        return FULL_LAYOUT_ALL
    }

    override fun doneButtonClickEvent() {
        super.doneButtonClickEvent()
        // The fields are assigned before notifyChange and updatePreference, so listeners and the
        // delegate see the new switch state and times.
        preference.copy().let {
            preference.toggle = findViewById<Switch>(R.id.switchView).isChecked
            preference.timeStart = findViewById<TextView>(R.id.timeStartValueView).text.toString()
            preference.timeStop = findViewById<TextView>(R.id.timeStopValueView).text.toString()
            preference.notifyChange()
            viewDelegate.updatePreference(preference)
        }
        // The dialog closes only after the preference has been updated.
        this@PeriodPreferenceDialog.cancel()
    }
}
