/*
 * Maps one JSON page of album files, holding its page number, the total file count and that page's
 * items.
 */
package com.renvofen.jlcam.camera.media

import com.google.gson.annotations.SerializedName
import com.renvofen.jlcam.camera.AlbumItem

class MediaFiles{
    @SerializedName("page")
    var page = 0
    private set
    @SerializedName("number_of_files")
    var totalSize = 0
    private set
    @SerializedName("fs")
    val files = listOf<AlbumItem>()
}
