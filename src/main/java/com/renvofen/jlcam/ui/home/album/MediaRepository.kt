/*
 * Reads image or video entries from the Android MediaStore, newest first, and turns each row into
 * a caller-chosen type. The public getters only pick the content URI; the suspend query moves the
 * work onto the IO dispatcher, and the blocking query walks the cursor into Media records. When
 * path is non-empty, only entries whose stored file path starts with it are returned.
 */
package com.renvofen.jlcam.ui.home.album

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MediaRepository constructor(context: Context,private val path:String = "") {

    private val appContext: Context = context.applicationContext



    data class Media constructor(val path:String,val date:Long,val isVideo: Boolean)


    suspend fun <T> getImage( map: (Media) -> T): List<T> {
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        return query(uri,map)
    }

    suspend fun <T> getVideo( map: (Media) -> T): List<T> {
        val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        return query(uri,map)
    }

    private suspend fun <T> query(uri: Uri, map: (Media) -> T): List<T> {
        // Both the blocking resolver query and the caller's map function run on the IO dispatcher,
        // not on the calling thread.
        return withContext(Dispatchers.IO){
            query(uri).map (map)
        }

    }

    private fun query(uri: Uri):List<Media>{
        val projection = arrayOf(MediaStore.MediaColumns.DATA,MediaStore.MediaColumns.DATE_ADDED)
        // The media kind is inferred by comparing against the video URI, so any other URI marks
        // its rows as images.
        val isVideo = uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        // An empty path means no filtering by location
        val selection = if (path.isEmpty()) null else "${MediaStore.MediaColumns.DATA} like ?"
        // The trailing % makes LIKE a prefix match, so a path of "/sdcard/DCIM/X" matches
        // "/sdcard/DCIM/X/a.jpg".
        val args = if (path.isEmpty()) null else arrayOf("$path%")
        // A null cursor gives an empty list, and rows come back sorted by DATE_ADDED, newest
        // first.
        val cursor = appContext.contentResolver.query(uri,projection,selection,args,"${MediaStore.MediaColumns.DATE_ADDED} desc")?: return emptyList()
        val list = mutableListOf<Media>()
        // If reading a row throws, the rows added before it are still returned.
        try {
            while (cursor.moveToNext()) {
                val path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA))
                val date = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED))
                list.add(Media(path,date,isVideo))
            }
        }catch (ex:Exception){
        }
        finally {
            try {
                cursor.close()
            }catch (ex:Exception){}
        }
        return list
    }


}
