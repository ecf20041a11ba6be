/*
 * Shows a bottom dialog with a keypad for entering a duration as hours, minutes and, unless hm is
 * true, seconds. Callers chain setHour, setMinute and setSec, which clamp the starting values and
 * store the per-field bounds, and then call show. onCreate copies those values into the fields.
 * Each digit tap goes to setValue, which clamps the field to its bounds and moves to the next
 * field after two digits. getResult joins the displayed field texts with ":".
 */
package com.renvofen.jlcam.ui.camera.settings.sub

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.renvofen.jlcam.R
import com.renvofen.jlcam.ui.camera.settings.BottomSettingsDialog

class TimePreferencesDialog(context: Context, private val hm: Boolean) : BottomSettingsDialog<String>(context) {

    /**
     * Shared by every keypad key and field label. Tapping a field or its label selects it by
     * index: 2 for hours, 1 for minutes and 0 for seconds.
     */
    private val onClickEvent = View.OnClickListener {
        when (it.id) {
            R.id.number0View, R.id.number1View, R.id.number2View, R.id.number3View, R.id.number4View, R.id.number5View,
            R.id.number6View, R.id.number7View, R.id.number8View, R.id.number9View -> {
                setValue(((it as TextView).text).toString())
            }
            R.id.backspaceView -> backspace()
            R.id.hourTextView, R.id.hourNameTextView -> select(2)
            R.id.minuteTextView, R.id.minuteNameTextView -> select(1)
            R.id.secTextView, R.id.secNameTextView -> select(0)
        }
    }

    // Indexed by field: 0 = seconds, 1 = minutes, 2 = hours
    private val maxValueArray = intArrayOf(59, 59, 23)
    private val minValueArray = intArrayOf(0, 0, 0)

    /**
     * The field being typed into: 0 is seconds, 1 is minutes and 2 is hours. 3 means typing has
     * gone past hours, and setValue ignores digits in that state.
     */
    private var index = 0
    private var _hour = ""
    private var _minute = ""
    private var _sec = ""
    /**
     * Digits typed into the current field so far. It holds at most two, because setValue moves on
     * and clears it at two.
     */
    private var numberStr = ""

    /**
     * Builds the result from the text on screen, not from _hour and the other fields, so it
     * includes typed and clamped values, for example "01:30:00", or "01:30" when hm is true.
     */
    override fun getResult(): String {
            var result = findViewById<TextView>(R.id.hourTextView)!!.text.toString() +
                ":" + findViewById<TextView>(R.id.minuteTextView)!!.text.toString()
            if (!hm) {
                result += ":" + findViewById<TextView>(R.id.secTextView)!!.text.toString()
            }
            return result
        }

    override fun contentLayout(): Int {
        return R.layout.dialog_time
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TextView>(R.id.number0View)!!.setOnClickListener(onClickEvent)
        findViewById<TextView>(R.id.number1View)!!.setOnClickListener(onClickEvent)
        findViewById<TextView>(R.id.number2View)!!.setOnClickListener(onClickEvent)
        findViewById<TextView>(R.id.number3View)!!.setOnClickListener(onClickEvent)
        findViewById<TextView>(R.id.number4View)!!.setOnClickListener(onClickEvent)
        findViewById<TextView>(R.id.number5View)!!.setOnClickListener(onClickEvent)
        findViewById<TextView>(R.id.number6View)!!.setOnClickListener(onClickEvent)
        findViewById<TextView>(R.id.number7View)!!.setOnClickListener(onClickEvent)
        findViewById<TextView>(R.id.number8View)!!.setOnClickListener(onClickEvent)
        findViewById<TextView>(R.id.number9View)!!.setOnClickListener(onClickEvent)
        findViewById<TextView>(R.id.hourTextView)!!.setOnClickListener(onClickEvent)
        findViewById<TextView>(R.id.minuteTextView)!!.setOnClickListener(onClickEvent)
        findViewById<TextView>(R.id.secTextView)!!.setOnClickListener(onClickEvent)
        findViewById<TextView>(R.id.hourNameTextView)!!.setOnClickListener(onClickEvent)
        findViewById<TextView>(R.id.minuteNameTextView)!!.setOnClickListener(onClickEvent)
        findViewById<TextView>(R.id.secNameTextView)!!.setOnClickListener(onClickEvent)
        findViewById<ImageButton>(R.id.backspaceView)!!.setOnClickListener(onClickEvent)

        // In hours-and-minutes mode, typing starts on minutes and the seconds views are hidden.
        if (hm) {
            select(1)
            findViewById<View>(R.id.secTextView)!!.visibility = View.GONE
            findViewById<View>(R.id.secNameTextView)!!.visibility = View.GONE
        } else {
            select(0)
        }

        // Only values set before the first show get here, because onCreate reads them once. Empty
        // values keep whatever text the layout provides.
        if (_hour.isNotEmpty()) findViewById<TextView>(R.id.hourTextView)!!.text = _hour
        if (_minute.isNotEmpty()) findViewById<TextView>(R.id.minuteTextView)!!.text = _minute
        if (_sec.isNotEmpty()) findViewById<TextView>(R.id.secTextView)!!.text = _sec
    }

    override fun doneButtonClickEvent() {
        super.doneButtonClickEvent()
        cancel()
    }

    fun setHour(hour: Int, min: Int, max: Int): TimePreferencesDialog {
        // Clamps into the given bounds, min first as in setValue. With hour 30 and max 48, this
        // shows "30".
        _hour = String.format("%02d", hour.coerceAtLeast(min).coerceAtMost(max))
        // These bounds also limit digits typed later in setValue, not just the starting value.
        minValueArray[2] = min
        maxValueArray[2] = max
        return this
    }

    fun setMinute(minute: Int, min: Int, max: Int): TimePreferencesDialog {
        _minute = String.format("%02d", minute.coerceAtLeast(min).coerceAtMost(max))
        minValueArray[1] = min
        maxValueArray[1] = max
        return this
    }

    fun setSec(sec: Int, min: Int, max: Int): TimePreferencesDialog {
        _sec = String.format("%02d", sec.coerceAtLeast(min).coerceAtMost(max))
        minValueArray[0] = min
        maxValueArray[0] = max
        return this
    }

    @SuppressLint("SetTextI18n")
    private fun backspace() {
        // Once typing has passed hours, backspace clears every field. It then restarts at the
        // first field for the current mode: minutes in hm mode, seconds otherwise.
        if (index >= 3) {
            findViewById<TextView>(R.id.secTextView)!!.text = "00"
            findViewById<TextView>(R.id.minuteTextView)!!.text = "00"
            findViewById<TextView>(R.id.hourTextView)!!.text = "00"
            select(if (hm) 1 else 0)
            return
        }
        // Otherwise only the current field is cleared, with the digits typed into it, so the next
        // digit starts it again.
        when (index) {
            0 -> findViewById<TextView>(R.id.secTextView)
            1 -> findViewById<TextView>(R.id.minuteTextView)
            else -> findViewById<TextView>(R.id.hourTextView)
        }!!.text = "00"
        numberStr = ""
    }

    /**
     * Selecting a field, even the same one again, drops any partial digits, so the next digit
     * starts a new two-digit entry.
     */
    private fun select(idx: Int) {
        index = idx
        numberStr = ""
        tintTextView(index)
    }

    /**
     * Each label follows its number's selected state. An index of 3 leaves no field selected.
     */
    private fun tintTextView(index: Int) {
        findViewById<TextView>(R.id.secTextView)!!.isSelected = index == 0
        findViewById<TextView>(R.id.secNameTextView)!!.isSelected = findViewById<TextView>(R.id.secTextView)!!.isSelected

        findViewById<TextView>(R.id.minuteTextView)!!.isSelected = index == 1
        findViewById<TextView>(R.id.minuteNameTextView)!!.isSelected = findViewById<TextView>(R.id.minuteTextView)!!.isSelected

        findViewById<TextView>(R.id.hourTextView)!!.isSelected = index == 2
        findViewById<TextView>(R.id.hourNameTextView)!!.isSelected = findViewById<TextView>(R.id.hourTextView)!!.isSelected
    }

    private fun setValue(value: String) {
        if (index >= 3) return

        numberStr += value

        tintTextView(index)

        // Only digit key texts are appended, and at most two of them, so the parse has a value
        // from 0 to 99.
        val num = numberStr.toInt()
        val textView = when (index) {
            0 -> findViewById<TextView>(R.id.secTextView)
            1 -> findViewById<TextView>(R.id.minuteTextView)
            else -> findViewById<TextView>(R.id.hourTextView)
        }
        // With index 0, typing "7" shows "07". Typing "5" next gives 75, which is clamped to the
        // seconds max of 59, so "59" is shown.
        textView!!.text = String.format("%02d", num.coerceAtLeast(minValueArray[index]).coerceAtMost(maxValueArray[index]))

        // Two digits entered: move on to the next field
        if (numberStr.length >= 2) {
            // Fields fill from seconds to minutes to hours. After hours the index becomes 3.
            index++
            tintTextView(index)
            numberStr = ""
        }
    }

}
