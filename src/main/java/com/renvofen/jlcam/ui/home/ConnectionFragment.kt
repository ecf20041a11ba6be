/*
 * Home screen with three cards that open the camera preview, album and settings screens, plus a
 * power-off button. Each card first asks ConnectionViewModel whether the device is on the camera's
 * access point. If it is not, the system Wi-Fi settings open instead. Otherwise the card maps to a
 * target activity and camera mode, a connecting dialog appears, and the activity starts only if
 * viewModel.connection reports success. The power button also requires the camera access point and
 * stays disabled while powerOff is pending.
 */
package com.renvofen.jlcam.ui.home

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.widget.ImageButton
import android.widget.Toast

import androidx.cardview.widget.CardView

import com.renvofen.jlcam.R
import com.renvofen.jlcam.app.AppContext
import com.renvofen.jlcam.camera.CameraMode
import com.renvofen.jlcam.ui.BaseFragment
import com.renvofen.jlcam.ui.camera.CameraPreviewActivity
import com.renvofen.jlcam.ui.camera.ConnectionViewModel
import com.renvofen.jlcam.ui.camera.album.CameraAlbumActivity
import com.renvofen.jlcam.ui.camera.settings.CameraSettingsActivity

import kotlin.LazyThreadSafetyMode

class ConnectionFragment : BaseFragment() {

	/**
	 * The view model is built on first access without locking and is given this fragment.
	 */
	internal val viewModel: ConnectionViewModel by lazy(LazyThreadSafetyMode.NONE) {
		ConnectionViewModel(this)
	}

	override fun layout() = R.layout.frg_connect

	override fun onViewInit() {
		super.onViewInit()
		// All three cards share jumpToPageById, which picks the target screen from the clicked
		// view's id.
		requireView().findViewById<CardView>(R.id.previewButton).setOnClickListener { p ->
			jumpToPageById(p.id)
		}
		requireView().findViewById<CardView>(R.id.storageButton).setOnClickListener { p ->
			jumpToPageById(p.id)
		}
		requireView().findViewById<CardView>(R.id.preferenceButton).setOnClickListener { p ->
			jumpToPageById(p.id)
		}
		requireView().findViewById<ImageButton>(R.id.actionPowerButton).setOnClickListener {
			if (viewModel.isCameraAP(AppContext.get())) {
				val powerButton = requireView().findViewById<ImageButton>(R.id.actionPowerButton)
				// The button is disabled and dimmed to block repeat taps while power-off is
				// pending. The callback restores it whatever the result, and shows a toast only on
				// success.
				powerButton.isEnabled = false
				powerButton.alpha = 0.5f
				viewModel.powerOff {
					if (it) {
						Toast.makeText(requireContext(), R.string.shutdown_success_msg, Toast.LENGTH_SHORT).show()
					}
					val powerButton = requireView().findViewById<ImageButton>(R.id.actionPowerButton)
					powerButton.isEnabled = true
					powerButton.alpha = 1.0f
				}
			} else {
				Toast.makeText(requireContext(), R.string.lost_device, Toast.LENGTH_SHORT).show()
			}
		}
	}

	private fun jumpToPageById(id: Int) {
		val context = requireContext()
		// Off the camera access point, no connection is attempted and the user is sent to the
		// Wi-Fi settings.
		if (!viewModel.isCameraAP(context)) {
			startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
			return
		}
		// Every branch of the when assigns mode exactly once. Preview and album use STORAGE,
		// settings uses SETUP, and an unknown id falls back to the preview screen in STORAGE mode.
		val mode: String
		val page = when (id) {
			R.id.previewButton -> {
				mode = CameraMode.STORAGE
				CameraPreviewActivity::class.java
			}
			R.id.storageButton -> {
				mode = CameraMode.STORAGE
				CameraAlbumActivity::class.java
			}
			R.id.preferenceButton -> {
				mode = CameraMode.SETUP
				CameraSettingsActivity::class.java
			}
			else -> {
				mode = CameraMode.STORAGE
				CameraPreviewActivity::class.java
			}
		}
		val progressDialog = ProgressDialog(requireContext())
		progressDialog.setCancelable(false)
		progressDialog.setMessage(getString(R.string.connecting))
		// Cancel only closes the dialog. The connection request keeps running, and its callback
		// can still start the activity.
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel)) { d, _ -> d.dismiss() }
		progressDialog.show()

		// On success the activity chosen above starts, and on failure a toast appears. The
		// progress dialog is dismissed in both cases.
		viewModel.connection(mode) {
			if (it) {
				startActivity(Intent(requireContext(), page))
			} else {
				Toast.makeText(requireContext(), R.string.connec_failed, Toast.LENGTH_SHORT).show()
			}
			progressDialog.dismiss()
		}
	}
}
