/*
 * Parses a flat JSON object into a key-to-string map when constructed, then answers lookups by
 * key, giving an empty string for unknown keys.
 */
package com.renvofen.jlcam.camera.settings.parser

import org.json.JSONObject

import unnamed.MLog

class PreferenceCurrentValues(json: String) {
    private val values: MutableMap<String, String> = mutableMapOf()

    init {
        // Malformed JSON throws here, so construction fails.
        val obj = JSONObject(json)
        val keys = obj.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // Non-string values such as numbers are stored in their text form.
            values[key] = obj.optString(key) ?: ""
        }
    }

    fun getCurrentValue(key: String): String {
        MLog.d("getCurrentValue:$key=${values[key]}")
        return values[key] ?: ""
    }
}
