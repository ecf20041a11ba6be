/*
 * Describes one previewable media item: its video flag, cover url and full url.
 */
package com.renvofen.jlcam.ui.media

interface PreviewItem {

    fun isPreviewVideo(): Boolean

    fun getPreviewCoverUrl(): String

    fun getPreviewUrl(): String

}
