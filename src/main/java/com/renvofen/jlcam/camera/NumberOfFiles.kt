/*
 * Holds the counts of all files, JPG files and AVI files.
 */
package com.renvofen.jlcam.camera

data class NumberOfFiles(
    val NumberOfFiles: Int,
    val NumberOfJPG: Int,
    val NumberOfAVIS: Int,
)
