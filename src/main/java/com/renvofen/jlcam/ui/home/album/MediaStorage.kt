/*
 * Manages the app's album folder under DCIM and a set of listeners for media changes. The root
 * folder is resolved once, when the object is first used, and is created if it is missing. The
 * name helpers build files in that folder from the last path segment of a given name. Deleting
 * files removes them from disk, tells the listeners, then asks the media scanner to rescan the
 * same paths. Listeners are tied to a lifecycle owner and are dropped when it is destroyed.
 */
package com.renvofen.jlcam.ui.home.album

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import androidx.lifecycle.GenericLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.renvofen.jlcam.app.AppContext

import java.io.File

import kotlin.LazyThreadSafetyMode

import unnamed.MLog

object MediaStorage {
    /**
     * Stays null if the folder is missing and mkdirs fails; then path is "", exists returns false
     * and createMediaFile throws.
     */
    private var rootDir: String? = null
    private const val OLD_LOCAL_ALBUM_DIR = "JLWifiCamera"
    private const val LOCAL_ALBUM_DIR = "JLWifiCamera"

    val path: String get() = rootDir ?: ""

    init {
        checkRootDir()
    }



    // Looks up the content URI of a file in the external media store by its path
    private fun getUri(cr: ContentResolver, path: String): Uri? {
        var cursor: Cursor? = null
        return try {
            val uri = MediaStore.Files.getContentUri("external")
            cursor = cr.query(
                uri, arrayOf(MediaStore.MediaColumns._ID), MediaStore.MediaColumns.DATA + "=?",
                arrayOf(path), null
            )
            if (cursor != null && cursor.moveToFirst()) {
                val id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
                // The row id is appended to the generic external files URI to form the item's
                // content URI.
                MediaStore.Files.getContentUri("external", id.toLong())
            } else {
                null
            }
        } catch (e: Exception) {

            null
        } finally {
            cursor?.close()
        }
    }


    fun getUri(context: Context, path: String): Uri? {
        // From API 24 the path is looked up in the MediaStore, which gives null if it is not
        // indexed; older versions use a plain file URI.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getUri(context.contentResolver, path)
        } else Uri.fromFile(File(path))
    }

    fun view(context: Context, path: String, isVideo: Boolean) {
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getUri(context.contentResolver, path)
        } else Uri.fromFile(File(path))
        context.startActivity(Intent(Intent.ACTION_VIEW).apply {
            // The read grant lets the viewing app open the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            setDataAndType(uri, if (isVideo) "video/*" else "image/*")
        })
    }


    fun scan(files: Array<String>) {
        // The mime types and completion callback are passed as null, so the scanner infers types
        // and no result is reported.
        MediaScannerConnection.scanFile(AppContext.get(), files, null, null)
    }
    private fun checkRootDir() {
        if (rootDir == null) {
            val localAlbumRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            val saveDir = File(localAlbumRoot, LOCAL_ALBUM_DIR)
            if (!saveDir.exists()) {
                if (saveDir.mkdirs())
                    rootDir = saveDir.absolutePath
            } else {
                rootDir = saveDir.absolutePath
            }
        }
    }



    fun getMediaFile(name: String): String {
        return "$rootDir/$name"
    }

    fun exists(name: String): Boolean {
        return rootDir?.let { root ->
            File(root, getFileName(name)).exists()
        } ?: false
    }

    fun createMediaFile(name: String): File {
        val root = rootDir ?: throw IllegalArgumentException("rootDir == null")
        return File(root, getFileName(name))
    }

    fun deleteMediaFile(context: Context, paths: Array<String>) {
        paths.forEach {
            File(it).delete()
        }
        notifyDeleteEvent(paths)
        // Rescanning the deleted paths lets the MediaStore drop their entries.
        scan(paths)
    }

    private fun notifyDeleteEvent(paths: Array<String>){
        observerEvents.forEach {
            it.onMediaFileDelete(paths)
        }
    }

    private fun notifyAddEvent(path:String){
        observerEvents.forEach {
            it.onMediaFileAdd(path)
        }
    }




    /**
     * Created on first use without locking.
     */
    private val observerEvents: MutableList<MediaDataChangeEvent>by lazy(LazyThreadSafetyMode.NONE) { mutableListOf<MediaDataChangeEvent>() }

    fun addObserver(lifecycleOwner:LifecycleOwner,event:MediaDataChangeEvent) {
        val observer = event
        observerEvents.add(observer)
        val observeEvent = Lifecycle.Event.ON_DESTROY
        // Drop the listener automatically once the owner is destroyed
        lifecycleOwner.lifecycle.addObserver(object : GenericLifecycleObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                // The lifecycle observer unregisters itself on ON_DESTROY; because observeEvent is
                // also ON_DESTROY, the media listener is removed on that same event.
                if (event == Lifecycle.Event.ON_DESTROY) source.lifecycle.removeObserver(this)
                if(event == observeEvent) {
                    MLog.d("MediaStorage:removeObserver:$observer")
                    observerEvents.remove(observer)
                }
            }
        })
    }




    private fun getFileName(name: String): String {
        // lastIndexOf gives -1 when there is no separator, so the whole name is kept; "a/b/c.jpg"
        // becomes "c.jpg".
        return name.substring(name.lastIndexOf(File.separatorChar) + 1)
    }


    /**
     * Callbacks receive the single added path or the full array of deleted paths.
     */
    interface MediaDataChangeEvent{
        fun onMediaFileAdd(path:String)
        fun onMediaFileDelete(paths:Array<String>)
    }


}
