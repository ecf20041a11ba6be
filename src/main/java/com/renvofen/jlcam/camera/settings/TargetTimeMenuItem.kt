/*
 * Pairs a display name with a command string and carries no logic.
 */
package com.renvofen.jlcam.camera.settings

class TargetTimeMenuItem(
    val name: String,
    val cmd: String,
)
