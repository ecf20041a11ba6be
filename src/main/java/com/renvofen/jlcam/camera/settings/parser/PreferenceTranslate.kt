/*
 * At construction, builds a list of display strings for the device language from a "Dic" JSON
 * array, so an integer id can index into it. The locale's language code picks a column name, and
 * each dictionary entry contributes that column, else "English2", else "English". getTranslateById
 * then returns the string at that id or the caller's default.
 */
package com.renvofen.jlcam.camera.settings.parser

import java.util.Locale

import org.json.JSONObject

class PreferenceTranslate(private val jsonText: String) {
    private val translateList: MutableList<String> = mutableListOf()

    init {
        start()
    }

    /**
     * Unlisted codes map to "English2". Chinese needs its country suffix, e.g. language "zh" with
     * country "TW" gives "zhTW".
     */
    private fun getKeyByLCode(code: String): String {
        return when (code) {
            "cs" -> "Czech"
            "da" -> "Danish"
            "de" -> "German"
            "en" -> "English"
            "es" -> "Spanish"
            "fi" -> "Finnish"
            "fr" -> "French"
            "hr" -> "Hrvatski"
            "it" -> "Italian"
            "ja" -> "Japanese"
            "nl" -> "Dutch"
            "pl" -> "Polish"
            "pt" -> "Portuguese"
            "sk" -> "Slovensky"
            "sl" -> "Slovenščina"
            "sv" -> "Swedish"
            "zhCN" -> "Chinese"
            "zhTW" -> "Taiwan"
            else -> "English2"
        }
    }

    private fun start() {
        // Chinese is told apart by country, e.g. "zhCN" / "zhTW"
        val languageCode = Locale.getDefault().language.lowercase(Locale.getDefault()).trim().let {
            if (it == "zh") it + Locale.getDefault().country else it
        }
        try {
            val assetKey = getKeyByLCode(languageCode)
            // A missing or non-array "Dic" leaves the list empty, so every lookup returns the
            // default.
            val dictArray = JSONObject(jsonText).optJSONArray("Dic") ?: return
            for (i in 0 until dictArray.length()) {
                // Non-object elements are skipped, which shifts every later id down by one.
                dictArray.optJSONObject(i)?.let {
                    val value = when {
                        it.has(assetKey) -> it.optString(assetKey)
                        it.has("English2") -> it.optString("English2")
                        else -> it.optString("English")
                    } ?: ""
                    translateList.add(value)
                }
            }
        } catch (e: Exception) {
            // Unparsable JSON lands here before anything is added, leaving the list empty.
            e.printStackTrace()
        }
    }

    fun getTranslateById(id: Int, default: String): String {
        // An empty list or an out-of-range id returns default, e.g. id 5 with 3 entries.
        if (translateList.isEmpty())
            return default
        return translateList.getOrNull(id)?: default
    }
}
