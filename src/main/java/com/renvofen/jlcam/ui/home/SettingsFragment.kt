/*
 * Shows the settings screen, which opens the guide activity when the guide row is tapped and
 * displays the app version.
 */
package com.renvofen.jlcam.ui.home

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.renvofen.jlcam.R
import com.renvofen.jlcam.ui.BaseFragment

class SettingsFragment : BaseFragment() {

    override fun onViewInit() {
        super.onViewInit()

        requireView().findViewById<View>(R.id.guideTouchView).setOnClickListener {
            startActivity(
                Intent(
                    requireContext(),
                    GuideActivity::class.java
                )
            )
        }

        requireView().findViewById<TextView>(R.id.versionView).apply {
            // The version is hard-coded rather than read from package info, so it must be edited
            // for each release.
            text = "1.0.4.20211018"
        }
    }

    override fun layout(): Int {
        return R.layout.frg_settings
    }
}
