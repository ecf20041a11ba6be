/*
 * Hosts the app's three tabs in one container. Each bottom-navigation pick swaps a fresh fragment
 * in and slides a highlight view under the picked icon. fragmentId records the shown tab, so on
 * the photos tab the back key can first leave the album's selection mode. As the photos fragment's
 * delegate, it hides the navigation bar while items are checkable. Each start checks storage write
 * permission, and a denied request sends the user to the app's system settings page.
 */
package com.renvofen.jlcam

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.renvofen.jlcam.ui.BaseFragment
import com.renvofen.jlcam.ui.home.ConnectionFragment
import com.renvofen.jlcam.ui.home.PhotosFragment
import com.renvofen.jlcam.ui.home.SettingsFragment
import com.renvofen.jlcam.ui.home.album.AlbumViewModel

class MainActivity : AppCompatActivity(), PhotosFragment.AlbumEventDelegate {
    override fun onItemCheckableChange(enable: Boolean) {
        // true while album items are checkable hides the bar; false shows it again.
        findViewById<BottomNavigationView>(R.id.bottomNavView).visibility = if (enable) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * Id of the menu item last passed to switchFragment; it is 0 only until onCreate picks the
     * connection tab.
     */
    private var fragmentId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.navigationBarColor = resources.getColor(R.color.colorPrimary)
        setContentView(R.layout.activity_main)
        switchFragment(R.id.connectionFragment)
        findViewById<BottomNavigationView>(R.id.bottomNavView).setOnNavigationItemSelectedListener {
            selectBottomNavItemView(it.itemId)
            switchFragment(it.itemId)
            // Returning true lets the bar show the item as selected.
            true
        }
        // Posted so the highlight is placed after the first layout; before that, the item and icon
        // views have no positions or sizes yet.
        findViewById<BottomNavigationView>(R.id.bottomNavView).post(object: Runnable{
            override fun run() {
                selectBottomNavItemView(R.id.connectionFragment)
            }
        })
    }

    private fun selectBottomNavItemView(itemId: Int) {
        // 20dp of extra width on each side of the icon, converted to pixels with the bar's display
        // density.
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            20f,
            findViewById<BottomNavigationView>(R.id.bottomNavView).context.resources.displayMetrics
        ).toInt()
        // Expects the bar's first child to be its menu view; the cast throws otherwise.
        val row = findViewById<BottomNavigationView>(R.id.bottomNavView).getChildAt(0) as BottomNavigationMenuView
        val itemView = row.findViewById<BottomNavigationItemView>(itemId)
        val iconView = itemView.getChildAt(0)
        findViewById<View>(R.id.navItemSelectOverView).apply {
            layoutParams = (layoutParams as FrameLayout.LayoutParams).apply {
                // Example at density 2: padding 40px, item left 300, icon left 60 and icon width
                // 48 give leftMargin 320 and width 128, so the overlay reaches 40px past each icon
                // edge.
                leftMargin = itemView.left + iconView.left - padding
                width = iconView.width + padding * 2
            }
        }
    }

    private fun switchFragment(id: Int) {
        // A new fragment is built on every switch, so picking a tab again rebuilds it without its
        // earlier state; any unknown id gets the connection tab.
        val targetFragment: BaseFragment = when(id) {
            R.id.photosFragment -> {
                PhotosFragment()
            }
            R.id.settingsFragment -> {
                SettingsFragment()
            }
            else -> {
                ConnectionFragment()
            }
        }
        fragmentId = id
        supportFragmentManager.beginTransaction().replace(R.id.fragmentHostView, targetFragment).commit()
    }

    override fun onBackPressed() {
        if (fragmentId != R.id.photosFragment) {
            super.onBackPressed()
        } else {
            // Uses the activity-scoped AlbumViewModel; while it is in check mode, back leaves that
            // mode instead of closing the activity.
            val vm = ViewModelProviders.of(this)[AlbumViewModel::class.java]
            if (vm.isCheck) {
                vm.onCheckEvent(false)
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An interrupted request delivers no results and asks again on the next start.
        val state = grantResults.getOrNull(0) ?: return
        // Only the first result counts, matching the single permission checkPermissions asks for;
        // a denial opens the app details page.
        if (state != PackageManager.PERMISSION_GRANTED) {
            goToSystemPermissionUi()
        }
    }

    private fun goToSystemPermissionUi() {
        Intent().apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // The package URI names this app, so settings opens its own details page.
            data = Uri.fromParts("package", packageName, null)
        }.run {
            startActivity(this)
        }
    }

    private fun checkPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 6 is the request code, which onRequestPermissionsResult does not compare.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 6)
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so coming back from settings checks again and asks again if the
        // permission is still missing.
        checkPermissions()
    }
}
