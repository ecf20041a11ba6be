/*
 * Shows a modal dialog for editing the Wi-Fi name and password held in a WifiPreference,
 * pre-filled with its current ssid, password and mac. The preference's maximum lengths limit
 * typing, and one text watcher on both fields keeps OK enabled only while both have text. OK
 * checks the minimum lengths, then writes the trimmed values back and calls notifyChange. The
 * dialog itself is created last, after all listeners are wired.
 */
package com.renvofen.jlcam.ui.camera.settings.sub

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.renvofen.jlcam.R
import com.renvofen.jlcam.ui.camera.settings.preferences.WifiPreference

class WifiPreferencesDialog(private val context: Context, private val preference: WifiPreference) {

	fun show() {
		// This stays null until the builder at the end runs. The click handlers capture this
		// variable, so they reach a dialog that is created after them.
		var dialog: AlertDialog? = null
		val customView = LayoutInflater.from(context).inflate(R.layout.dialog_wifi_preferences, null)
		val okButton = customView.findViewById<View>(R.id.okButton)
		val cancelButton = customView.findViewById<View>(R.id.cancelButton)
		val nameValue = customView.findViewById<EditText>(R.id.wifiNameValueView)
		val irrevocableTextView = customView.findViewById<TextView>(R.id.irrevocableTextView)
		val passwordValue = customView.findViewById<EditText>(R.id.passwordValueView)
		val tvTrips = customView.findViewById<TextView>(R.id.tvTrips)

		val ssid = preference.ssid
		val mac = preference.mac

		nameValue.setText(ssid)
		irrevocableTextView.text = mac
		passwordValue.setText(preference.password)
		// The tip fills the string resource's format placeholder with the minimum password length.
		tvTrips.text = String.format(context.getString(R.string.text_wifi_setting_trips), preference.passMinLength)

		// A value of -1 leaves the field with no length filter. Any other value, for example 32,
		// stops input at 32 characters. Assigning filters replaces any filters the layout defined.
		if (preference.ssidMaxLength != -1)
			nameValue.filters = arrayOf(
				InputFilter.LengthFilter(preference.ssidMaxLength)
			)
		if (preference.passMaxLength != -1)
			passwordValue.filters = arrayOf(
				InputFilter.LengthFilter(preference.passMaxLength)
			)

		// OK is only usable while both fields have text
		val filled = (nameValue.text.isNotEmpty() && passwordValue.text.isNotEmpty())
		// This sets the starting state for pre-filled text, because the watcher only reacts to
		// later edits.
		okButton.isEnabled = filled
		okButton.alpha = if (filled) 1.0f else 0.5f

		cancelButton.setOnClickListener { dialog?.cancel() }

		okButton.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				val newSsid = nameValue.text.toString()
				val newPassword = passwordValue.text.toString()
				// Lengths are measured before trimming. A too-short value shows a tip and closes
				// the dialog without saving anything, so the user has to reopen it to retry.
				if (newSsid.length < preference.ssidMinLength) {
					Toast.makeText(
						context,
						String.format(context.getString(R.string.preference_wifi_ssid_min_length_tip), preference.ssidMinLength),
						Toast.LENGTH_SHORT
					)
						.show()
					dialog?.cancel()
					return
				}
				if (newPassword.length < preference.passMinLength) {
					Toast.makeText(
						context,
						String.format(context.getString(R.string.preference_wifi_password_min_length_tip), preference.passMinLength),
						Toast.LENGTH_SHORT
					)
						.show()
					dialog?.cancel()
					return
				}

				preference.copy()

				// These writes happen only after both minimum-length checks pass. notifyChange
				// then tells listeners about the new values.
				preference.ssid = newSsid.trim()
				preference.password = newPassword.trim()

				preference.notifyChange()
				dialog?.cancel()
			}
		})

		val watcher: TextWatcher = object : TextWatcher {
			override fun afterTextChanged(s: Editable?) {
			}

			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
			}

			// Both fields share this watcher, so it rereads both fields instead of using s, which
			// holds only the edited one.
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
				val filled = (nameValue.text.isNotEmpty() && passwordValue.text.isNotEmpty())
				okButton.isEnabled = filled
				okButton.alpha = if (filled) 1.0f else 0.5f
			}

		}

		nameValue.addTextChangedListener(watcher)
		passwordValue.addTextChangedListener(watcher)

		// Because the dialog is not cancelable, back presses and outside taps do not close it.
		// Only the Cancel button or the OK handler closes it.
		dialog = AlertDialog.Builder(context)
			.setView(customView)
			.setCancelable(false)
			.show()
	}
}
