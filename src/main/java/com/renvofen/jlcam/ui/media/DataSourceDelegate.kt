/*
 * Supplies preview media and a start index, and receives deletion and empty-list callbacks.
 */
package com.renvofen.jlcam.ui.media

interface DataSourceDelegate {

    fun getMediaList(): List<PreviewItem>
    fun getCurrentIndex(): Int

    fun deleteMedia(url: String)
    fun onEmpty()

}
