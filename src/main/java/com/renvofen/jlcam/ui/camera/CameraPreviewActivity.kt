/*
 * Shows a camera's storage, file counts, battery and a preview image, and refreshes them on
 * request. A refresh first asks whether to save the preview to the phone album, then spins and
 * disables the refresh button and asks the view model to reload. The preview observer re-enables
 * the button, and losing the Wi-Fi device closes the screen.
 */
package com.renvofen.jlcam.ui.camera

import android.content.Intent
import android.os.Bundle
import android.text.format.Formatter
import android.view.animation.AnimationUtils
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.google.android.material.snackbar.Snackbar
import com.renvofen.jlcam.R
import com.renvofen.jlcam.camera.WifiObserver
import com.renvofen.jlcam.ui.camera.album.CameraAlbumActivity
import com.renvofen.jlcam.ui.camera.settings.CameraSettingsActivity

import kotlinx.android.synthetic.main.activity_camera_preview.*

import unnamed.MLog

class CameraPreviewActivity: AppCompatActivity() {

    /**
     * Built lazily without locking, as it is only reached from main-thread callbacks here.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) { CameraPreviewViewModel(this) }
    private var savePreviewImage = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_preview)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        Snackbar.make(contentView, R.string.tip_info_reading, Snackbar.LENGTH_SHORT).show()

        actionAlbumButton.setOnClickListener {
            startActivity(Intent(this, CameraAlbumActivity::class.java))
        }

        actionSettingsButton.setOnClickListener {
            startActivity(Intent(this, CameraSettingsActivity::class.java))
        }

        actionRefreshButton.setOnClickListener {
            showSaveToAlbumDialog()
        }

        // Each info result rewrites every field; sizes pass through formatFileSize for readable
        // units, and power is both the percent label and the bar progress.
        viewModel.infoResult.observe(this, Observer { info ->
            usedSpaceValueView.text = Formatter.formatFileSize(this, info.sdCard.usedSize)
            freeSpaceValueView.text = Formatter.formatFileSize(this, info.sdCard.freeSize)
            photoCountValueView.text = "${info.number.NumberOfJPG}"
            videoCountValueView.text = "${info.number.NumberOfAVIS}"
            batteryValueView.text = "${info.battery.power}%"
            freeBatteryProgressBar.progress = info.battery.power
        })

        viewModel.previewImage.observe(this, Observer {
            // The image changes only when the pair holds a bitmap, but the button is re-enabled
            // either way so a failed read cannot leave refresh locked.
            if(it != null && it.first != null) {
                previewImageView.setImageBitmap(it.first)
            }
            MLog.d("刷新完成-预览")
            actionRefreshButton.isClickable = true
        })

        //监听无线网络变化
        WifiObserver(this, object : WifiObserver.Event {

            // visible only decides whether the lost-device toast appears; the screen closes in
            // both cases.
            override fun onLost(visible: Boolean) {
                if(visible) {
                    Toast.makeText(this@CameraPreviewActivity, getString(R.string.lost_device), Toast.LENGTH_SHORT).show()
                }
                finish()
            }
        })
    }

    private fun startRefreshUi(save: Boolean) {
        //开启刷新动画
        actionRefreshButton.clearAnimation()
        val animation = AnimationUtils.loadAnimation(this, R.anim.anim_refresh)
        actionRefreshButton.startAnimation(animation)
        Snackbar.make(contentView, R.string.tip_info_reading, Snackbar.LENGTH_SHORT).show()
        actionRefreshButton.isClickable = false
        // Passes the dialog choice on to the view model.
        viewModel.refreshInfo(save)
    }

    private fun showSaveToAlbumDialog() {
        savePreviewImage = false
        // Yes refreshes with saving, No refreshes without it; dismissing the dialog starts no
        // refresh.
        AlertDialog.Builder(this)
            .setMessage(R.string.do_you_need_sty_phone_album)
            .setNegativeButton(android.R.string.no) { _, _  ->
                startRefreshUi(false)
            }
            .setPositiveButton(android.R.string.yes) { _, _  ->
                startRefreshUi(true)
            }
            .show()
    }
}
