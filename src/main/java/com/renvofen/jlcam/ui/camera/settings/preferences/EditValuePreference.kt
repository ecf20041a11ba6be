/*
 * Edits an on/off switch plus a short code through one dialog: a single-choice list picks off or
 * on, and only the on choice enables a text field limited to four uppercase letters or digits.
 * Pressing OK snapshots the old state with copy(), stores the field's enabled state and text, then
 * asks the view delegate to refresh and notifies the listener; restore() later rolls back to that
 * snapshot. OK stays disabled until the field holds four characters, except when off is picked in
 * the list.
 */
package com.renvofen.jlcam.ui.camera.settings.preferences

import android.content.DialogInterface
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.widget.EditText
import android.widget.FrameLayout

import androidx.appcompat.app.AlertDialog

class EditValuePreference(
    val hint: String,
    val onText: String,
    val offText: String,
    toggle: Boolean,
    value: String,
) : Preference() {

    /**
     * Snapshot written by copy() and read back by restore().
     */
    private var copyToggle: Boolean = toggle
    private var copyValue: String = value

    var toggle: Boolean = toggle
    var value: String = value

    /**
     * The reported value is inverted relative to toggle: on gives "0", off gives "1".
     */
    override val setValue: String
        get() {
            return if (toggle) {
                "0"
            } else {
                "1"
            }
        }

    /**
     * Shows the stored code when on, otherwise the off label.
     */
    override var summary: String = ""
        get() {
            return if (toggle) value else offText
        }

    override fun onClick(viewDelegate: PreferenceViewDelegate) {
        if (setting) {
            return
        }
        action(viewDelegate)
    }

    private fun action(viewDelegate: PreferenceViewDelegate) {
        val choices =
            arrayOf<CharSequence>(offText, onText)
        val context = viewDelegate.getView().context
        val editText = EditText(context)
        val resources = context.resources
        val margin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            20f,
            resources.displayMetrics
        ).toInt()
        //设置左右外边距
        val params = MarginLayoutParams(
            MarginLayoutParams.MATCH_PARENT,
            MarginLayoutParams.WRAP_CONTENT
        )
        params.leftMargin = margin
        params.rightMargin = margin
        editText.layoutParams = params
        editText.setText(value)
        // This is the minimum length for enabling OK and, through the length filter, also the
        // maximum, so OK enables only at exactly four characters: "AB12" enables it and "AB1" does
        // not.
        val length = 4
        editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(length))
        editText.hint = hint

        // The field is editable only when the dialog opens in the on state; the list handler below
        // switches this.
        editText.isEnabled = toggle
        editText.inputType = InputType.TYPE_TEXT_VARIATION_URI
        editText.keyListener = DigitsKeyListener.getInstance("QWERTYUIOPASDFGHJKLZXCVBNM0123456789")

        val builder = AlertDialog.Builder(context).setTitle(title)
        val layout = FrameLayout(context)
        layout.addView(editText)
        val dialog: AlertDialog = builder.setView(layout)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
                // copy() runs before the new values are written, so restore() returns to the state
                // held before this OK.
                override fun onClick(di: DialogInterface, i: Int) {
                    copy()
                    toggle = editText.isEnabled
                    value = editText.text.toString()
                    viewDelegate.updatePreference(this@EditValuePreference)
                    notifyChange()
                    di.cancel()
                }
            })
            .setSingleChoiceItems(choices, if (toggle) 1 else 0,
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        // Item 1 is onText and item 0 is offText, matching the order of the
                        // choices array.
                        editText.isEnabled = i == 1
                        if (i == 0) {
                            // Switching to off with an empty field puts the stored value back into
                            // it.
                            if (editText.text.length == 0) {
                                editText.setText(value)
                            }
                        }
                        // Off needs no new value, so OK is enabled whatever the field holds.
                        (di as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled =
                            i == 0 || editText.text.length >= length
                    }
                })
            .show()

        // button1 is the positive button; its first state follows the stored value's length.
        val button = dialog.findViewById<View>(android.R.id.button1)
        if (button != null) {
            button.setEnabled(value.length >= length)
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (button != null) {
                    button.setEnabled(s.length >= length)
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    override fun restore() {
        super.restore()
        toggle = copyToggle
        value = copyValue
        notifyChange(true)
    }

    override fun copy() {
        super.copy()
        copyToggle = toggle
        copyValue = value
    }
}
