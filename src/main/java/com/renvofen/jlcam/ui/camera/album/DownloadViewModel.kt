/*
 * A LiveCoroutineScope tied to the given lifecycle owner, holding an optional FileDownload
 * reference that starts as null.
 */
package com.renvofen.jlcam.ui.camera.album

import androidx.lifecycle.LifecycleOwner
import com.renvofen.jlcam.camera.download.FileDownload
import com.renvofen.jlcam.coroutine.LiveCoroutineScope

class DownloadViewModel(owner: LifecycleOwner) : LiveCoroutineScope(owner) {
    private var fileDownload: FileDownload? = null

    fun download() {

    }
}
