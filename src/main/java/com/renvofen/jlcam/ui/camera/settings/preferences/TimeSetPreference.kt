package com.renvofen.jlcam.ui.camera.settings.preferences

class TimeSetPreference(
    var timeValue: String
) : Preference() {

    /**
     * Always shows timeValue, whatever was assigned.
     */
    override var summary: String = ""
        get() = timeValue

}
