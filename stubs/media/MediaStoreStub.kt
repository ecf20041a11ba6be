/*
 * Stand-in for the phone's media store, the host's content provider for the "media" authority,
 * which Robolectric does not have. It answers the queries the app makes from the files on disk:
 * images or videos under a folder, newest first, and a file's id by its path.
 * The tests and the start command install it.
 */
package stubs.media

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore

import java.io.File

class MediaStoreStub : ContentProvider() {
    private val ids = mutableMapOf<String, Long>()

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val kind = uri.pathSegments.getOrNull(1)
        val extensions = when (kind) {
            "images" -> setOf("jpg", "jpeg", "png")
            "video" -> setOf("avi", "mp4")
            else -> null
        }
        val arg = selectionArgs?.firstOrNull()
        val candidates = when {
            arg == null -> Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).walk()
            selection?.contains("like") == true -> File(arg.removeSuffix("%")).walk()
            else -> sequenceOf(File(arg))
        }
        val files = candidates.filter { file ->
            file.isFile && (extensions == null || file.extension.lowercase() in extensions)
        }.sortedByDescending { it.lastModified() }
        val columns = projection ?: arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED)
        return MatrixCursor(columns).apply {
            files.forEach { file -> addRow(columns.map { value(it, file) }) }
        }
    }

    private fun value(column: String, file: File): Any? = when (column) {
        MediaStore.MediaColumns._ID -> ids.getOrPut(file.path) { ids.size + 1L }
        MediaStore.MediaColumns.DATA -> file.path
        MediaStore.MediaColumns.DATE_ADDED -> file.lastModified() / 1000
        else -> null
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}
