package com.renvofen.jlcam.ui.camera.settings.preferences

class TimeSetPreference(
    var timeValue: String
) : Preference() {

    private var summary: String = ""

    override fun setSummary(summary: String) {
        this.summary = summary
    }

    /**
     * Always shows timeValue, whatever setSummary stored.
     */
    override fun getSummary(): String {
        return timeValue
    }

}
