/*
 * Album entry for one camera file, filled by Gson from short JSON keys and shown both in the album
 * grid and in the media preview.
 */
package com.renvofen.jlcam.camera

import android.content.Context
import android.text.format.Formatter
import com.google.gson.annotations.SerializedName
import com.renvofen.jlcam.ui.camera.album.AlbumItemView
import com.renvofen.jlcam.ui.media.PreviewItem

class AlbumItem : AlbumItemView.ItemData, PreviewItem, Comparable<AlbumItem> {
    var coverUrl: String = ""

    override fun getPreviewCoverUrl(): String {
        // A video previews with its cover image, while an image previews with the file itself, so
        // coverUrl only matters for videos.
        return if (isPreviewVideo()) coverUrl else fileUrl
    }

    override val path: String get() = filePath

    override fun getPreviewUrl(): String = fileUrl

    /**
     * The video type marks a video; every other value is treated as an image.
     */
    override fun isPreviewVideo(): Boolean = WifiCamera.isVideo(type)

    var fileUrl: String = ""

    var filePath: String = ""

    /**
     * Reading fileName adds the modify time as a prefix: a stored "a.jpg" with modifyTime 5 reads
     * as "_5_a.jpg".
     */
    @SerializedName("n")
    var fileName: String = ""
        get() = "_${modifyTime}_${field}"

    @SerializedName("t")
    var type: Int = 0

    @SerializedName("fid")
    var fid: String = ""

    @SerializedName("dt")
    var modifyTime: Long = 0

    override val image: String get() = coverUrl

    override val isChecked: Boolean get() = select

    /**
     * Formats the byte count in the platform's locale-aware units.
     */
    override fun getSizeText(context: Context): String = Formatter.formatFileSize(context, size)

    @SerializedName("s")
    var size: Long = 0

    var downloaded: Boolean = false
    var select: Boolean = false
    var itemPosition: Int = 0

    override val isDownload: Boolean get() = downloaded

    /**
     * Equality depends only on fid, so two items with the same fid are equal even if their other
     * fields differ.
     */
    override fun equals(other: Any?): Boolean {
        if (other is AlbumItem) {
            return fid.equals(other.fid)
        }
        return false
    }

    /**
     * Sorts by modify time, oldest first; items with the same time compare as 0 even when their
     * fids differ.
     */
    override fun compareTo(other: AlbumItem): Int = modifyTime.compareTo(other.modifyTime)

}
