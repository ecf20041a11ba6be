/*
 * Lets the user pick a new date and time, starting from an epoch-millisecond timestamp, and
 * returns the chosen moment in milliseconds. onCreate splits the timestamp into calendar fields,
 * shows them in two text views, and makes each view open a platform picker. Each picker callback
 * overwrites part of valueArray and its label. getResult rebuilds milliseconds from valueArray
 * alone.
 */
package com.renvofen.jlcam.ui.camera.settings.sub

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.renvofen.jlcam.R
import com.renvofen.jlcam.ui.camera.settings.BottomSettingsDialog
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class DatePreferencesDialog(context: Context, private val timestamp: Long): BottomSettingsDialog<Long>(context) {
    /**
     * Calendar.getInstance uses the default time zone, the same zone the GregorianCalendar in
     * getResult uses, so an unchanged value comes back to the same minute.
     */
    private val calendar = Calendar.getInstance()

    // year, month, day
    private val dateArray = IntArray(3)

    // hour, minute
    private val timeArray = IntArray(2)

    // year, month, day, hour, minute
    private val valueArray = IntArray(5)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TextView>(R.id.dateTextView).setOnClickListener {
            dateDialog()
        }

        findViewById<TextView>(R.id.timeTextView).setOnClickListener {
            timeDialog()
        }

        calendar.time = Date(timestamp)
        dateArray[0] = calendar.get(Calendar.YEAR)
        dateArray[1] = calendar.get(Calendar.MONTH)
        dateArray[2] = calendar.get(Calendar.DAY_OF_MONTH)
        valueArray[0] = dateArray[0] // year
        valueArray[1] = dateArray[1] // month
        valueArray[2] = dateArray[2] // day
        // Calendar months run 0 to 11, so one is added only for display: MONTH 2, March, is shown
        // as 03.
        findViewById<TextView>(R.id.dateTextView).text = String.format("%d.%02d.%02d", dateArray[0], dateArray[1]+1, dateArray[2])
        timeArray[0] = calendar.get(Calendar.HOUR_OF_DAY)
        timeArray[1] = calendar.get(Calendar.MINUTE)
        valueArray[3] = timeArray[0] // hour
        valueArray[4] = timeArray[1] // minute
        findViewById<TextView>(R.id.timeTextView).text = String.format("%02d:%02d", timeArray[0], timeArray[1])
    }

    override fun getResult(): Long {
        // This constructor sets seconds and milliseconds to zero, so a start time of 10:30:45.500
        // comes back as 10:30:00.000 even if nothing was changed.
        return GregorianCalendar(valueArray[0], valueArray[1], valueArray[2], valueArray[3], valueArray[4]).timeInMillis
    }

    override fun contentLayout(): Int {
        return R.layout.dialog_date_preferences
    }

    private fun dateDialog() {
        // The callback stores the zero-based month unchanged, because getResult's
        // GregorianCalendar expects it that way; only the label adds one.
        val dialog = DatePickerDialog(
            context, { _, year, month, dayOfMonth ->
                valueArray[0] = year
                valueArray[1] = month
                valueArray[2] = dayOfMonth
                findViewById<TextView>(R.id.dateTextView).text = String.format("%d.%02d.%02d", year, month+1, dayOfMonth)
            }, dateArray[0], dateArray[1], dateArray[2]
        )
        dialog.show()
    }

    private fun timeDialog() {
        // Passing false asks for a 12-hour picker, but the callback still delivers hourOfDay as 0
        // to 23, and the label shows it in 24-hour form.
        val dialog = TimePickerDialog(
            context, { _, hourOfDay, minute ->
                valueArray[3] = hourOfDay
                valueArray[4] = minute
                findViewById<TextView>(R.id.timeTextView).text = String.format("%02d:%02d", hourOfDay, minute)
            }, timeArray[0], timeArray[1], false
        )
        dialog.show()
    }
}
