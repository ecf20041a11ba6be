/*
 * Maps setting command names and raw option types to the app's numeric UI type codes.
 */
package com.renvofen.jlcam.camera.settings

class MenuTypeConverter {
    /**
     * Only the listed commands are recognised; an unknown command, including a case difference
     * such as "mode", yields -1. "nocmd" maps to 110, which is the type MenuBuilder treats
     * specially.
     */
    fun convertByCmd(cmd: String): Int =
        when (cmd) {
            "Mode" -> 100
            "AudioRecording" -> 102
            "EndlessCapture" -> 102
            "SensitivityMotionSensors" -> 100
            "SideMotionSensors" -> 102
            "VideoResolution" -> 100
            "VideoLength" -> 100
            "TimeLapseMode" -> 108
            "TLVideoResolution" -> 100
            "TargetRecordingTime" -> 106
            "PhotoSeries" -> 100
            "ShotLag" -> 100
            "PhotoResolution" -> 100
            "PhotoStamp" -> 100
            "Language" -> 100
            "BeepSound" -> 102
            "Reset" -> 101
            "PasswordProtectionMode" -> 104
            "SerialNoEn" -> 104
            "FW Version" -> 103
            "Format" -> 101
            "nocmd" -> 110
            else -> -1
        }

    /**
     * Only raw types 0, 3 and 7 are mapped.
     */
    fun convertByType(type: Int) =
        when (type) {
            0 -> 100
            3 -> 107
            7 -> 109
            else -> -1
        }
}
