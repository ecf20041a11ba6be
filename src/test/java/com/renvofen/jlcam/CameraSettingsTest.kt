/*
 * Robolectric tests for the camera settings screen against a stub camera whose setting values live
 * in camera.values. setUp waits until the list has rows and the camera's TimeDateYYMMDDhhmm
 * differs from its default, so each test starts after the screen has changed that value. Rows are
 * found by title after a forced measure and layout. settle waits for the camera value and for no
 * row to be mid-request before anything reads a summary. Dialogs are reached through
 * ShadowDialog's latest dialog, so each helper acts on whatever opened last.
 */
package com.renvofen.jlcam

import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.renvofen.jlcam.ui.camera.settings.BottomSettingsDialog
import com.renvofen.jlcam.ui.camera.settings.CameraSettingsActivity
import com.renvofen.jlcam.ui.camera.settings.preferences.PreferenceView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.camera.StubCamera

@RunWith(RobolectricTestRunner::class)
class CameraSettingsTest {
    private lateinit var camera: StubCamera
    private lateinit var list: RecyclerView

    @Before
    fun setUp() {
        camera = TestCamera.start(photos = 2)
        val activity = Robolectric.buildActivity(CameraSettingsActivity::class.java).setup().get()
        list = activity.findViewById(R.id.recyclerView)
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 && camera.values["TimeDateYYMMDDhhmm"] != StubCamera.DEFAULTS["TimeDateYYMMDDhhmm"] }
    }

    @After
    fun tearDown() = camera.stop()

    private fun rows(): List<PreferenceView> {
        // An exact height of 5000 px lets every row be laid out as a child; a shorter list would
        // leave rows unbound and row() would not find them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 5000)
        return (0 until list.childCount).map { list.getChildAt(it) as PreferenceView }
    }

    /**
     * single fails when a title is missing or appears twice.
     */
    private fun row(title: String) = rows().single { it.findViewById<TextView>(R.id.titleView).text == title }

    private fun summary(title: String) = row(title).findViewById<TextView>(R.id.summaryView).text.toString()

    private fun alert() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun pick(index: Int) = alert().listView.performItemClick(null, index, index.toLong())

    private fun bottom() = ShadowDialog.getLatestDialog() as BottomSettingsDialog<*>

    /**
     * The !! makes the test fail at once when the dialog has no view with that id.
     */
    private fun BottomSettingsDialog<*>.click(id: Int) = findViewById<View>(id)!!.performClick()

    /**
     * A row's preference reports setting while its request is still pending, so waiting for none
     * keeps summaries from being read too early.
     */
    private fun settle(key: String, value: String) = waitUntil { camera.values[key] == value && rows().none { it.preference!!.setting } }

    @Test
    fun showsTranslatedRowsWithCurrentValuesAndSetsListsAndSwitches() {
        // Summaries show display names for values, not the raw values stored on the camera.
        assertEquals("Video", summary("Mode"))
        assertEquals("JL-1.0.4", summary("Firmware version"))
        assertEquals("Off", summary("Target recording time"))
        assertTrue(row("Beep sound").findViewById<Switch>(R.id.switchView).isChecked)

        row("Mode").performClick()
        // Picking row 0 of Mode sets the camera value 0, which the row then shows as Photo.
        pick(0)
        settle("Mode", "0")
        assertEquals("Photo", summary("Mode"))

        row("Beep sound").performClick()
        // A switch row sends its value without a dialog, and BeepSound 1 leaves the switch
        // unchecked.
        settle("BeepSound", "1")
        assertFalse(row("Beep sound").findViewById<Switch>(R.id.switchView).isChecked)
    }

    @Test
    fun aRefusedSettingRestoresTheRow() {
        // With BeepSound removed from the stub's values, the request is refused, and the row must
        // return to its earlier state.
        camera.values.remove("BeepSound")
        row("Beep sound").performClick()
        waitUntil { rows().none { it.preference!!.setting } }
        assertTrue(row("Beep sound").findViewById<Switch>(R.id.switchView).isChecked)
        // The refusal is reported in a snackbar that names the setting by its title.
        assertEquals("Could not set Beep sound", list.rootView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
    }

    @Test
    fun editsPasswordTimeLapseAndRecordingPeriod() {
        row("Password").performClick()
        pick(1)
        // The password field is searched for in the dialog's view tree.
        findEditText(alert().window!!.decorView).setText("ZX98")
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle("Password", "ZX98")
        assertEquals("0", camera.values["PasswordProtectionMode"])
        assertEquals("ZX98", summary("Password"))

        row("Time lapse").performClick()
        val timeLapse = bottom()
        timeLapse.click(R.id.normalItemView)
        typeDigits(0, 5)
        // bottom() now returns the time dialog opened over the time-lapse dialog, so the first
        // done confirms the time and the second confirms time lapse.
        bottom().click(R.id.doneButton)
        timeLapse.click(R.id.doneButton)
        settle("TimeLapseHHMMSS", "000005")
        assertEquals("0", camera.values["TimeLapseMode"])
        assertEquals("Normal", summary("Time lapse"))

        row("Target recording time").performClick()
        val period = bottom()
        period.findViewById<Switch>(R.id.switchView)!!.isChecked = true
        period.click(R.id.timeStartItemView)
        // With the switch on, the digits 3, 0, 0, 7 set a start time the camera stores as 0730.
        typeDigits(3, 0, 0, 7)
        bottom().click(R.id.doneButton)
        period.click(R.id.doneButton)
        settle("TargetRecordingTimeStartHHMM", "0730")
        assertEquals("0", camera.values["TargetRecordingTime"])
        assertEquals("07:30 - 18:00", summary("Target recording time"))
    }

    /**
     * Searches depth-first for the first EditText. runCatching turns a branch with none into null
     * so the search goes on, and a tree with none throws from first().
     */
    private fun findEditText(view: View): EditText = when (view) {
        is EditText -> view
        is android.view.ViewGroup -> (0 until view.childCount).asSequence().mapNotNull {
            runCatching { findEditText(view.getChildAt(it)) }.getOrNull()
        }.first()
        else -> throw NoSuchElementException()
    }

    @Test
    fun editsWifiDateFormatAndFormatsAndResetsTheCard() {
        row("Wi-Fi").performClick()
        val wifi = alert()
        wifi.findViewById<EditText>(R.id.wifiNameValueView)!!.setText("MY-CAMERA")
        wifi.findViewById<EditText>(R.id.passwordValueView)!!.setText("Xy1!Xy1!")
        wifi.findViewById<View>(R.id.okButton)!!.performClick()
        settle("WifiKey", "Xy1!Xy1!")
        assertEquals("MY-CAMERA", camera.values["ESSID"])

        row("Time and date").performClick()
        val screen = bottom().findViewById<RecyclerView>(R.id.recyclerView)!!
        // The inner list is measured and laid out by hand so its first row exists to be clicked.
        screen.measure(0, 0)
        screen.layout(0, 0, 480, 800)
        (screen.getChildAt(0) as PreferenceView).performClick()
        pick(2)
        waitUntil { camera.values["DateFormat"] == "2" }

        row("Format").performClick()
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming Format empties the stub camera's file list.
        waitUntil { camera.files.isEmpty() }

        // Mode is first moved to 0, so the reset can be seen bringing it back to 1 and the summary
        // back to Video.
        row("Mode").performClick()
        pick(0)
        settle("Mode", "0")
        row("Reset").performClick()
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // After the reset, the list is reloaded, and the test waits for rows before reading the
        // Mode summary.
        waitUntil { camera.values["Mode"] == "1" && list.adapter!!.itemCount > 0 && summary("Mode") == "Video" }
        assertNotEquals(0, list.adapter!!.itemCount)
    }
}
