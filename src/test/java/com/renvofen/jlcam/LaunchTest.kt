/*
 * Walks the app from the splash screen through the main screen's tabs. After two seconds the
 * splash finishes and starts MainActivity, which asks for the write-storage permission. An empty
 * permission answer starts nothing. Selecting the photos tab moves the highlight view and shows a
 * tab layout, and the album's selection mode hides the bottom navigation until back is pressed.
 * The settings tab shows the version and opens the guide screen.
 */
package com.renvofen.jlcam

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.renvofen.jlcam.ui.StartUpActivity
import com.renvofen.jlcam.ui.home.GuideActivity
import com.renvofen.jlcam.ui.home.album.AlbumViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    /**
     * Runs the tasks queued on the main looper that are due now, without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun splashOpensMainWhoseTabsShowTheirPages() {
        val splash = Robolectric.buildActivity(StartUpActivity::class.java).setup().get()
        // Two seconds of looper time let the splash's delayed step run, after which it must be
        // finishing and have started MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(splash.isFinishing)
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle()
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).lastRequestedPermission.requestedPermissions[0])
        // An interrupted request answers with nothing, and nothing follows.
        shadowOf(main).clearNextStartedActivities()
        main.onRequestPermissionsResult(6, arrayOf(), IntArray(0))
        assertNull(shadowOf(main).nextStartedActivity)
        assertNotNull(main.findViewById<View>(R.id.previewButton))
        val nav = main.findViewById<BottomNavigationView>(R.id.bottomNavView)
        val highlight = main.findViewById<View>(R.id.navItemSelectOverView)
        // Left margin of the highlight under the first tab, kept to prove that selecting another
        // tab moves it.
        val connectionMargin = (highlight.layoutParams as FrameLayout.LayoutParams).leftMargin

        nav.selectedItemId = R.id.photosFragment
        idle()
        assertNotNull(main.findViewById<View>(R.id.tabLayoutView))
        assertNotEquals(connectionMargin, (highlight.layoutParams as FrameLayout.LayoutParams).leftMargin)

        // Back first leaves the album's selection mode, and only then the app
        val albumViewModel = ViewModelProviders.of(main)[AlbumViewModel::class.java]
        // Entering selection mode through the shared view model must hide the bottom navigation.
        albumViewModel.onCheckEvent(true)
        assertEquals(View.GONE, nav.visibility)
        main.onBackPressed()
        assertFalse(albumViewModel.isCheck)
        assertFalse(main.isFinishing)
        assertEquals(View.VISIBLE, nav.visibility)

        nav.selectedItemId = R.id.settingsFragment
        idle()
        // The version text must match this exact string.
        assertEquals("1.0.4.20211018", main.findViewById<TextView>(R.id.versionView).text.toString())
        main.findViewById<View>(R.id.guideTouchView).performClick()
        assertEquals(GuideActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // setup runs create, start and resume, so this checks only that the guide screen gets
        // through them without throwing.
        Robolectric.buildActivity(GuideActivity::class.java).setup()
    }
}
