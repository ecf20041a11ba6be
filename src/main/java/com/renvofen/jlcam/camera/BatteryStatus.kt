/*
 * Converts a battery level counted in thirds to a percentage.
 */
package com.renvofen.jlcam.camera

data class BatteryStatus(
    val Level: Int,
) {
    val power: Int
        get() = if (Level > 0) {
            // For example, level 2 gives round(66.67) = 67.
            Math.round(Level / 3f * 100)
        } else {
            0
        }
}
