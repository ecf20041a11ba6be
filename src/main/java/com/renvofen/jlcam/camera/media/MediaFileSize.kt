/*
 * Holds photo and video file counts read from JSON, along with page counts derived from them.
 */
package com.renvofen.jlcam.camera.media

import com.google.gson.annotations.SerializedName

class MediaFileSize{
    @SerializedName("NumberOfJPG")
    var photo = 0
    private set

    @SerializedName("NumberOfAVIS")
    var video = 0
    private set

    /**
     * Integer division rounds down, so a partial page is not counted: 35 photos give 2 pages.
     */
    val pageOfPhoto get() = photo / 16
    val pageOfVideo get() = video / 16
}
