/*
 * Checks how the main screen's buttons reach the camera. With no stub camera the preview button
 * opens the system Wi-Fi settings. With one, each button puts the camera in a mode and starts its
 * page, and the power button turns the stub off. A stub that was stopped at once leads to a
 * failure toast and no page. main() builds the activity and drains the permission request it
 * starts first, so later reads of nextStartedActivity see only the intents the buttons start.
 */
package com.renvofen.jlcam

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import com.renvofen.jlcam.ui.camera.CameraPreviewActivity
import com.renvofen.jlcam.ui.camera.album.CameraAlbumActivity
import com.renvofen.jlcam.ui.camera.settings.CameraSettingsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.camera.StubCamera
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ConnectionTest {
    /**
     * Nullable because some tests run without a stub camera; tearDown stops it only when one was
     * started.
     */
    private var camera: StubCamera? = null

    @After
    fun tearDown() {
        camera?.stop()
    }

    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        idle()
        shadowOf(it).nextStartedActivity // the storage permission request
    }

    private fun open(main: MainActivity, button: Int): Intent? {
        main.findViewById<View>(button).performClick()
        var next: Intent? = null
        // Stops waiting at the first started intent or the first toast. next stays null when only
        // the toast came, which the failure test relies on.
        waitUntil { next = shadowOf(main).nextStartedActivity; next != null || ShadowToast.getLatestToast() != null }
        return next
    }

    @Test
    fun offTheCameraWifiOpensWifiSettings() {
        val main = main()
        main.findViewById<View>(R.id.previewButton).performClick()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).nextStartedActivity.action)
    }

    @Test
    fun eachButtonSwitchesTheCameraModeAndOpensItsPage() {
        camera = TestCamera.start()
        val main = main()
        // Pressing the preference button must both start the settings page and leave the stub in
        // Setup mode.
        assertEquals(CameraSettingsActivity::class.java.name, open(main, R.id.preferenceButton)!!.component!!.className)
        assertEquals("Setup", camera!!.mode)
        assertEquals(CameraAlbumActivity::class.java.name, open(main, R.id.storageButton)!!.component!!.className)
        assertEquals("Storage", camera!!.mode)
        assertEquals(CameraPreviewActivity::class.java.name, open(main, R.id.previewButton)!!.component!!.className)
    }

    @Test
    fun aCameraThatDoesNotAnswerShowsTheFailure() {
        // Started and stopped at once, so the stub is no longer running when the button is
        // pressed.
        TestCamera.start().stop()
        val main = main()
        assertEquals(null, open(main, R.id.storageButton))
        assertEquals(main.getString(R.string.connec_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun powerButtonTurnsTheCameraOff() {
        camera = TestCamera.start()
        val main = main()
        // Advances the main looper's clock by two seconds and runs what falls due before the power
        // button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        main.findViewById<View>(R.id.actionPowerButton).performClick()
        waitUntil { camera!!.poweredOff && ShadowToast.getLatestToast() != null }
        assertEquals(main.getString(R.string.shutdown_success_msg), ShadowToast.getTextOfLatestToast())
        // After the shutdown toast, the power button must be enabled again.
        assertTrue(main.findViewById<View>(R.id.actionPowerButton).isEnabled)
    }
}
