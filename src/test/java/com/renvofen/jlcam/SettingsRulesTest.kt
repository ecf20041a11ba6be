/*
 * Plain JUnit tests of how settings JSON becomes captions and preferences. PreferenceTranslate
 * picks a caption by index and locale, and PreferenceBuilder turns StubCamera's menu, defaults and
 * dictionary into one preference per menu entry. tearDown restores the locale that each test
 * changes.
 */
package com.renvofen.jlcam

import com.google.gson.Gson
import com.renvofen.jlcam.camera.settings.parser.PreferenceCurrentValues
import com.renvofen.jlcam.camera.settings.parser.PreferenceTranslate
import com.renvofen.jlcam.ui.camera.settings.preferences.ConfirmDialogPreference
import com.renvofen.jlcam.ui.camera.settings.preferences.EditValuePreference
import com.renvofen.jlcam.ui.camera.settings.preferences.ListPreference
import com.renvofen.jlcam.ui.camera.settings.preferences.PeriodPreference
import com.renvofen.jlcam.ui.camera.settings.preferences.Preference
import com.renvofen.jlcam.ui.camera.settings.preferences.PreferenceBuilder
import com.renvofen.jlcam.ui.camera.settings.preferences.ResetPreference
import com.renvofen.jlcam.ui.camera.settings.preferences.ScreenPreference
import com.renvofen.jlcam.ui.camera.settings.preferences.SwitchPreference
import com.renvofen.jlcam.ui.camera.settings.preferences.TimeLapsePreference
import com.renvofen.jlcam.ui.camera.settings.preferences.WifiPreference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.camera.StubCamera
import java.util.Locale

class SettingsRulesTest {
    /**
     * JUnit makes a new instance for each test, so this holds the locale that was in force before
     * that test.
     */
    private val locale = Locale.getDefault()

    @After
    fun tearDown() = Locale.setDefault(locale)

    /**
     * The third Dic entry is a bare number, and the test expects it to be skipped, so index 2 is
     * the Off entry and index 3 is past the end.
     */
    private val dictionary = """{"Dic":[{"English":"Mode","German":"Modus"},{"English":"Beep","English2":"Beep sound"},7,{"English":"Off"}]}"""

    @Test
    fun captionsFallBackFromTheLocaleToEnglish2ToEnglish() {
        Locale.setDefault(Locale.GERMANY)
        val german = PreferenceTranslate(dictionary)
        // Under German, index 0 has a German caption, index 1 has none and prefers English2 over
        // English, and index 3 gets the default.
        assertEquals(listOf("Modus", "Beep sound", "Off", "x"), (0..3).map { german.getTranslateById(it, "x") })
        Locale.setDefault(Locale.TAIWAN)
        // A locale with no field of its own gets English even where German exists, and each locale
        // change gets a fresh translator.
        assertEquals("Mode", PreferenceTranslate(dictionary).getTranslateById(0, "x"))
        assertEquals("x", PreferenceTranslate("{}").getTranslateById(0, "x"))
    }

    @Test
    fun theMenuBuildsOnePreferenceOfEachKindWithItsCurrentValue() {
        Locale.setDefault(Locale.US)
        val gson = Gson()
        val menu = gson.toJson(mapOf("Menu Description" to mapOf("Menu" to StubCamera.MENU)))
        val dic = gson.toJson(mapOf("Dic" to StubCamera.DICTIONARY.map { mapOf("English" to it.first) }))
        val built = PreferenceBuilder(menu, PreferenceCurrentValues(gson.toJson(StubCamera.DEFAULTS)), PreferenceTranslate(dic)).build()
        assertEquals(listOf(ListPreference::class, SwitchPreference::class, TimeLapsePreference::class, EditValuePreference::class,
            EditValuePreference::class, ConfirmDialogPreference::class, ResetPreference::class, PeriodPreference::class,
            Preference::class, WifiPreference::class, ScreenPreference::class, ListPreference::class), built.map { it::class })
        // The default value 1 picks the second item, Video, and built[4] below gets Off from 1 in
        // the same way.
        assertEquals(listOf("Mode", "Video"), built[0].let { listOf(it.key, it.summary) })
        assertEquals("00:00:10", (built[2] as TimeLapsePreference).time)
        assertEquals(listOf("Off", "AB12"), (built[4] as EditValuePreference).let { listOf(it.summary, it.value) })
        assertEquals("All files on the SD card will be deleted", built[5].let { it as ConfirmDialogPreference }.let {
            // msg is private and read by reflection; the expected text is the Top hint caption
            // after its colon.
            ConfirmDialogPreference::class.java.getDeclaredField("msg").apply { isAccessible = true }.get(it) })
        assertEquals(listOf("08:00", "18:00"), (built[7] as PeriodPreference).let { listOf(it.timeStart, it.timeStop) })
        // The MAC AABBCC112233 is expected as its last six characters.
        assertEquals(listOf("CAMERA-WIFI", "112233", "Wi-Fi"), (built[9] as WifiPreference).let { listOf(it.ssid, it.mac, it.title) })
        assertEquals(listOf("DateFormat"), (built[10] as ScreenPreference).preferences.map { it.key })

        val noPassword = """{"Menu Description":{"Menu":[{"Caption":"Wi-Fi","get cmd":"nocmd_wifi_settings","item":[{"get cmd":"ESSID"}]}]}}"""
        // Without a WifiKey item, the Wi-Fi entry stays a plain Preference.
        assertEquals(Preference::class, PreferenceBuilder(noPassword, PreferenceCurrentValues("{}"), PreferenceTranslate("{}")).build().single()::class)
    }
}
