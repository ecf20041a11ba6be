/*
 * Turns a JSON menu description into a flat list of Preference objects, one per menu entry,
 * choosing the Preference subtype from the entry's "get cmd" value. Display text comes from
 * getText, which translates each caption through the translate delegate and may prefix a "Number"
 * field. Current device values are read by command key through the current-value delegate. Every
 * entry built by newPreference passes through wrapper, which stamps the command as key and the
 * text as title. The time-and-date entry recurses into newPreference for its nested items.
 */
package com.renvofen.jlcam.ui.camera.settings.preferences

import com.renvofen.jlcam.camera.settings.parser.PreferenceCurrentValues
import com.renvofen.jlcam.camera.settings.parser.PreferenceTranslate
import org.json.JSONObject

class PreferenceBuilder(
    private val json: String,
    private val currentValueDelegate: PreferenceCurrentValues,
    private val translateDelegate: PreferenceTranslate
) {

    /**
     * Reads the "Menu" array under "Menu Description"; if either key is missing the result is an
     * empty list, and array elements that are not objects are skipped.
     */
    fun build(): List<Preference> {
        val list: MutableList<Preference> = mutableListOf()
        val menu = JSONObject(json).optJSONObject("Menu Description")?.optJSONArray("Menu")
        menu?.let {
            for (i in 0 until it.length()) {
                val obj = it.optJSONObject(i)
                obj?.let { o ->
                    list.add(newPreference(o))
                }
            }
        }
        return list
    }

    //特殊处理wifi设置
    private fun newWifiPreference(ssidObj: JSONObject, passwordObj: JSONObject): Preference {
        val ssidCmd = ssidObj.optString("get cmd") ?: ""
        val passwordCmd = passwordObj.optString("get cmd") ?: ""
        val ssidMin = ssidObj.optInt("min length")
        val passwordMin = passwordObj.optInt("min length")
        // Minimum lengths default to 0 when absent, while maximum lengths default to -1.
        val ssidMax = ssidObj.optInt("max length", -1)
        val passwordMax = passwordObj.optInt("max length", -1)
        val mac = getCurrentValue("MAC")
        val ssid = getCurrentValue(ssidCmd)
        val password = getCurrentValue(passwordCmd)
        // The prefix is the last six characters of the MAC value, e.g. "AABBCC112233" gives
        // "112233".
        val prefix = if (mac.isNotEmpty()) mac.substring(
            mac.length - 6,
            mac.length
        ) else ""
        // newPreference wraps this result again, so the final key and title are the menu entry's
        // own cmd and text rather than "WIFI" and the SSID command.
        return wrapper(
            WifiPreference(
                ssid,
                password,
                ssidMin,
                passwordMin,
                ssidMax,
                passwordMax,
                prefix
            ), "WIFI", ssidCmd
        )
    }

    private fun newPreference(obj: JSONObject): Preference {
        val text = getText(obj)
        val caption = obj.optString("Caption")
        val cmd = obj.optString("get cmd") ?: ""
        val items = obj.optJSONArray("item")
        // Each item becomes an Entry of its translated text paired with its position as a string,
        // so the third item carries "2".
        val entries: Array<Entry> =
            items?.let {
                it.length().let { len ->
                    Array(len) { i ->
                        val json = it.optJSONObject(i)
                        val text = getText(json)
                        return@Array Entry(text, i.toString())
                    }
                }
            } ?: emptyArray()
        val preference = when (cmd) {
            "nocmd_wifi_settings" -> items?.let {
                if (it.length() >= 2) {
                    newWifiPreference(it.optJSONObject(0), it.optJSONObject(1))
                } else Preference() // 防止数据缺失闪退
            } ?: Preference()

            "nocmd_time_and_date" -> {
                // Builds a child preference for every item, then copyOfRange drops the first one;
                // with 4 items, children 1 to 3 are kept.
                val array = items?.let {
                    Array(it.length()) { i ->
                        newPreference(it.optJSONObject(i))
                    }.copyOfRange(1, it.length())
                } ?: emptyArray()
                ScreenPreference(array)
            }
            "TimeDateYYMMDDhhmm" -> Preference()
            "PasswordProtectionMode", "SerialNoEn" -> {
                // The enable flag is true only when the device reports "0" for this command; the
                // stored text comes from "SerialNoSet" for SerialNoEn and from "Password"
                // otherwise.
                val enable = getBooleanCurrentValue(cmd)
                val key = if (cmd == "SerialNoEn") "SerialNoSet" else "Password"
                val hint = getHint(items?.optJSONObject(0))
                EditValuePreference(
                    hint, entries.first().name, entries.last().name, enable, getCurrentValue(key)
                )
            }
            "BeepSound", "AudioRecording", "EndlessCapture","SideMotionSensors" -> {
                // The first and last entry names become the on and off labels.
                SwitchPreference(
                    entries.first().name, entries.last().name,
                    getBooleanCurrentValue(cmd)
                )
            }
            "Format" -> {
                //格式化
                val hint = getHint(obj).substringAfter(":").replace("\\n", "")
                // The hint is the Top hint text after its first colon with literal backslash-n
                // pairs removed, so "Warn:Erase\n all" becomes "Erase all".
                ConfirmDialogPreference(hint)
            }
            "Reset" -> {
                //恢复出厂
                val hint = getHint(obj).substringAfter(":").replace("\\n", "")
                ResetPreference(hint)
            }
            "TimeLapseMode" -> {
                // A non-numeric or empty mode value falls back to 0.
                val mode = getCurrentValue(cmd).toIntOrNull() ?: 0
                val hhmmss = getCurrentValue("TimeLapseHHMMSS")
                // Item 0 holds the normal-mode time limits and item 1 the time-lapse limits; a
                // missing item yields empty strings.
                val normalItem = items.optJSONObject(0)
                val normalMin = normalItem?.let { formatTime(it.optString("minHHMMSS")) } ?: ""
                val normalMax = normalItem?.let { formatTime(it.optString("maxHHMMSS")) } ?: ""
                val tlItem = items.optJSONObject(1)
                val tlMin = tlItem?.let { formatTime(it.optString("minHHMMSS")) } ?: ""
                val tlMax = tlItem?.let { formatTime(it.optString("maxHHMMSS")) } ?: ""
                // Missing entries give empty labels instead of failing.
                TimeLapsePreference(
                    entries.getOrNull(0)?.name ?: "",
                    entries.getOrNull(1)?.name ?: "",
                    entries.getOrNull(2)?.name ?: "",
                    mode,
                    formatTime(hhmmss),
                    normalMin,
                    tlMin,
                    normalMax,
                    tlMax
                )
            }
            "TargetRecordingTime" -> {
                // 录制片段时长
                var startCmd = ""
                var stopCmd = ""
                var startCaption = ""
                var stopCaption = ""
                // Item 0 nests "data description 2" and "3", which supply the start and stop
                // commands and captions; their current values are shown after formatTime.
                items.optJSONObject(0)?.let {
                    it.optJSONObject("data description 2").also { start ->
                        startCmd = start.optString("get cmd") ?: ""
                        startCaption = getText(start)
                    }
                    it.optJSONObject("data description 3").also { stop ->
                        stopCmd = stop.optString("get cmd") ?: ""
                        stopCaption = getText(stop)
                    }
                }
                PeriodPreference(
                    entries.first().name,
                    entries.last().name,
                    getBooleanCurrentValue(cmd),
                    startCaption,
                    stopCaption,
                    getCurrentValue(startCmd).let { formatTime(it) },
                    getCurrentValue(stopCmd).let { formatTime(it) }
                )
            }
            "FW Version" -> Preference().also {
                // The summary shows the firmware value read for this command.
                it.summary = getCurrentValue(cmd)
            }
            else -> {
                // Any unmatched command becomes a plain list of entries with the device's current
                // value.
                val currentValue = getCurrentValue(cmd)
                ListPreference(entries, currentValue)
            }
        }
        return wrapper(preference, text, cmd)
    }

    /**
     * Inserts ":" after every second character except at the end: "123456" becomes "12:34:56" and
     * "12345" becomes "12:34:5".
     */
    private fun formatTime(time: String?): String {
        if (time == null) return ""

        val builder = StringBuilder()
        var index = 0
        for (c in time) {
            builder.append(c)
            index++
            if (index < time.length && index % 2 == 0) {
                builder.append(":")
            }
        }
        return builder.toString()
    }

    private fun getHint(obj: JSONObject?): String {
        // Returns the translated text of the nested "Top hint" object, or "" when obj or its hint
        // is missing.
        return obj?.let { getText(it.optJSONObject("Top hint") ?: return@let "") } ?: ""
    }

    private fun wrapper(preference: Preference, title: String, cmd: String): Preference {
        return preference.also {
            it.key = cmd
            it.title = title
        }
    }

    private fun getCurrentValue(key: String): String {
        return currentValueDelegate.getCurrentValue(key)
    }

    private fun getBooleanCurrentValue(key: String): Boolean {
        // Only "0" counts as true; any other value, including "", gives false.
        return currentValueDelegate.getCurrentValue(key) == "0"
    }

    /**
     * The translation index defaults to 0 when absent; with Number "3." and a translated caption
     * "Beep" the result is "3.Beep".
     */
    private fun getText(obj: JSONObject): String {
        val text = obj.optString("Caption") ?: ""
        val textTransId = obj.optInt("Caption Trans Idx")
        var translateText = getTranslateText(text, textTransId)
        if (obj.has("Number")) {
            translateText = "${obj.optString("Number") ?: ""}$translateText"
        }
        return translateText
    }

    private fun getTranslateText(text: String, id: Int): String {
        // Passes both the index and the raw caption to the delegate.
        return translateDelegate.getTranslateById(id, text)
    }
}
