/*
 * Merges the files of every held Media group into one list, sorted in descending order.
 */
package com.renvofen.jlcam.camera.media

import com.renvofen.jlcam.camera.AlbumItem

class MediaListParser {

    private val media = ArrayList<Media>()

    fun getList(): List<AlbumItem> {
        val list = arrayListOf<AlbumItem>()

        media.forEach {
            list.addAll(it.fs)
        }
        // sortedByDescending with the item itself as key needs AlbumItem to be Comparable, and
        // returns a new list.
        return list.sortedByDescending { it }
    }

    private class Media {
        val fs = arrayListOf<AlbumItem>()
    }
}
