/*
 * Lists the camera's settings and applies each edit through CameraSettingsViewModel. Preference
 * rows report edits to changeEvent, which forwards them to the view model. The menuList result
 * fills the adapter, and settingResult drives the feedback: a reload after a reset, or a rebind
 * after a failure. When WifiObserver reports a loss the screen closes, and if any setting was
 * applied a reminder toast appears as the activity is destroyed.
 */
package com.renvofen.jlcam.ui.camera.settings

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.renvofen.jlcam.R
import com.renvofen.jlcam.camera.ResultX
import com.renvofen.jlcam.camera.WifiObserver
import com.renvofen.jlcam.ui.camera.settings.preferences.Preference
import com.renvofen.jlcam.ui.camera.settings.preferences.ResetPreference
import com.renvofen.jlcam.ui.camera.settings.preferences.WifiPreference

import unnamed.MLog

class CameraSettingsActivity : AppCompatActivity() {
    /**
     * Created on first use without locking, so it must only be touched from the main thread; the
     * first access happens in onCreate.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        CameraSettingsViewModel(this)
    }
    private lateinit var adapter: SettingsAdapter
    /**
     * Set once any setting succeeds and checked in onDestroy.
     */
    private var hasChange = false

    val changeEvent = object : Preference.PreferenceChangeEvent {
        override fun onPreferenceChange(preference: Preference, restore: Boolean) {
            MLog.d("changeEvent:${preference.title} , restore:$restore")
            // Restore callbacks are not sent on, so only non-restore changes reach
            // preferenceChange.
            if (restore) return
            viewModel.preferenceChange(preference)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_settings)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        adapter = SettingsAdapter(changeEvent)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // Both outcomes hide the progress bar, which refreshPreferences shows again before asking
        // for a new list.
        viewModel.menuList.observe(this) {
            if (it is ResultX.Success) {
                adapter.submitList(it.data)
            } else {
                Toast.makeText(this, "error", Toast.LENGTH_SHORT).show()
            }
            findViewById<ProgressBar>(R.id.loadingView).visibility = View.GONE
        }

        //settingResult
        viewModel.settingResult.observe(this) { it ->
            if (it.success) {
                hasChange = true
                // A reset reloads the whole list, a Wi-Fi change only shows the restart hint, and
                // other preferences need no follow-up.
                when (it.preference) {
                    is WifiPreference -> Snackbar.make(
                        findViewById(R.id.contentView),
                        R.string.restart_camera,
                        Snackbar.LENGTH_SHORT
                    ).show()

                    is ResetPreference -> refreshPreferences()
                }
            } else {
                //更新失败，刷新偏好列表
                adapter.notifyDataSetChanged()
                // The message is formatted with the preference title so the user sees which
                // setting failed.
                Snackbar.make(
                    findViewById(R.id.contentView),
                    getString(R.string.failed_setting, it.preference.title),
                    Snackbar.LENGTH_SHORT
                ).show()
            }
        }

        WifiObserver(this, object : WifiObserver.Event {
            override fun onLost(visible: Boolean) {
                if (visible) {
                    Toast.makeText(
                        this@CameraSettingsActivity,
                        getString(R.string.lost_device),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                // The screen closes on any loss; the toast is shown only when visible is true.
                finish()
            }

        }
        )
    }

    /**
     * Clears the rows first so stale values are not shown while the view model reloads; the
     * menuList observer then repopulates the list and hides the spinner.
     */
    private fun refreshPreferences() {
        findViewById<ProgressBar>(R.id.loadingView).visibility = View.VISIBLE
        adapter.clear()
        viewModel.refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Shown once on leaving rather than after each change, and only if at least one setting
        // succeeded.
        if (hasChange) {
            val msg = getString(R.string.save_preferences_tip)
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }
    }
}
