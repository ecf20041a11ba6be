/*
 * A bottom dialog for a capture time window. A switch shows or hides the start and stop rows.
 * Tapping either row opens a fresh TimePreferencesDialog, whose callback writes the chosen time
 * into that row's value TextView. getResult reads back only those two TextViews as a (start, stop)
 * pair, whatever the switch is set to.
 */
package com.renvofen.jlcam.ui.camera.settings.sub

import android.content.Context
import android.os.Bundle
import android.view.View
import com.renvofen.jlcam.R
import com.renvofen.jlcam.camera.settings.Menu
import com.renvofen.jlcam.ui.camera.settings.BottomSettingsDialog
import kotlinx.android.synthetic.main.dialog_target_time.*

class TargetTimeDialog(
    context: Context,
    private val menu: Menu
)
    : BottomSettingsDialog<Pair<String, String>>(context) {

    override fun getResult(): Pair<String, String> {
        // Returns the displayed text exactly as the time picker's callback wrote it.
        return timeStartValueView.text.toString() to timeStopValueView.text.toString()
    }

    override fun fullLayout(): Int = FULL_LAYOUT_ALL

    override fun contentLayout(): Int = R.layout.dialog_target_time

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 抓拍开始时间选择
        timeStartItemView.setOnClickListener {
            TimePreferencesDialog(context, false)
                .setDoneButtonClickEvent(TargetTimeStartValueCallback(this@TargetTimeDialog))
                .show()
        }

        // 抓拍结束时间选择
        timeStopItemView.setOnClickListener {
            TimePreferencesDialog(context, false)
                .setDoneButtonClickEvent(TargetTimeStopValueCallback(this@TargetTimeDialog))
                .show()
        }

        // 是否开启
        switchView.setOnCheckedChangeListener { _, isChecked ->
            timeStartItemView.visibility = if (isChecked) View.VISIBLE else View.GONE
            // Visibility changes only when the switch is toggled; the rows' starting visibility
            // comes from the layout.
            timeStopItemView.visibility = if (isChecked) View.VISIBLE else View.GONE
        }
        setTitleByInternal(menu.name)
    }
}
