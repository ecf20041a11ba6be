/*
 * Drives the camera album screen: it loads media lists from the Wi-Fi camera in coroutines on
 * `scope`, downloads and deletes items, and tracks selection mode. Results leave through callbacks
 * and LiveData: `fileList` carries the whole list, `block` receives paged photo or video loads,
 * `downloadEvent` reports download steps, and the remaining events drive the selection UI.
 * Download and delete both close selection mode. The `FileDownload` instance is built on first use
 * and released in `onCleared`.
 */
package com.renvofen.jlcam.ui.camera.album

import androidx.lifecycle.MutableLiveData
import com.renvofen.jlcam.camera.AlbumItem
import com.renvofen.jlcam.camera.CameraApi
import com.renvofen.jlcam.camera.CameraMode
import com.renvofen.jlcam.camera.ResultX
import com.renvofen.jlcam.camera.WifiCamera
import com.renvofen.jlcam.camera.download.FileDownload
import com.renvofen.jlcam.coroutine.CoroutineScopeViewMode
import com.renvofen.jlcam.ui.home.album.MediaStorage
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.MLog

class AlbumViewModel: CoroutineScopeViewMode() {

    /**
     * Flipped by `onSelectAll` and cleared when selection closes.
     */
    private var selectAll = false

    sealed class Action(val pageId: Int) {
        class Download(pageId: Int) : Action(pageId)
        class Delete(pageId: Int, val showConfirmDialog:Boolean) : Action(pageId)
        class SelectView(val open:Boolean) : Action(-1)
        data class SelectAll(val select: Boolean): Action(-1)
    }

    /**
     * `callback` runs from `invokeOnCompletion`, so it fires whether deletion finishes, throws or
     * is cancelled; selection closes only after `deleteMedia` returns normally.
     */
    fun delete(
        items: List<AlbumItem>,
        callback: () -> Unit
    ) {
         scope.launch {
             WifiCamera.deleteMedia(items)
             onCloseSelectViewAction()
         }.invokeOnCompletion {
             callback()
         }
    }

    /**
     * Index of the task whose `Download` event was last sent; -1 means none yet.
     */
    private var downloadIndex = -1

    private val fileDownload by lazy(LazyThreadSafetyMode.NONE) {
        FileDownload(object : FileDownload.Event {
            override fun onTaskProgress(
                url: String,
                progress: Int,
                taskIndex: Int,
                taskCount: Int,
                readSize: Long,
                size: Long
            ) {
                // The first progress call of each task emits `Download(taskIndex, taskCount)`
                // before any `Progress`. For example, calls for task 0, 0, then 1 give
                // Download(0), Progress, Progress, Download(1), Progress.
                if (downloadIndex != taskIndex) {
                    downloadEvent.value = DownloadEvent.Download(taskIndex, taskCount)
                    downloadIndex = taskIndex
                }
                downloadEvent.value = DownloadEvent.Progress(progress, taskIndex, taskCount, readSize, size)
            }

            override fun onTaskComplete(url: String, save: File) {
                // Resetting to -1 makes the next progress call emit a fresh `Download` event.
                downloadIndex = -1
            }

            override fun onAllTaskComplete(
                success: ArrayList<FileDownload.Task>,
                fail: ArrayList<FileDownload.Task>
            ) {
                // Absolute paths of successful saves go to `MediaStorage.scan` before `Complete`
                // is posted.
                MediaStorage.scan(success.map { it.save.absolutePath }.toTypedArray())
                downloadEvent.value = DownloadEvent.Complete(success, fail)
            }
        })
    }

    sealed class DownloadEvent {
        object Start: DownloadEvent()
        class Download(val taskIndex: Int,val taskCount: Int): DownloadEvent()
        data class Progress(val progress: Int, val taskIndex: Int, val taskCount: Int, val readSize: Long, val size: Long): DownloadEvent()
        data class Complete(val success: ArrayList<FileDownload.Task>, val fail: ArrayList<FileDownload.Task>): DownloadEvent()
    }

    fun downloadCancelCurrent() {
        fileDownload.cancelCurrent()
    }

    fun cancelDownload() {
        fileDownload.cancel()
    }

    fun download(items: List<AlbumItem>) {
        downloadIndex = -1
        onCloseSelectViewAction()
        // Items already marked downloaded are skipped. If none remain, selection still closes but
        // no `Start` event is sent.
        val filterItems = items.filter { it.downloaded.not() }
        if (filterItems.isEmpty()) return
        downloadEvent.value = DownloadEvent.Start
        // Each task pairs the item's URL with a new target file from
        // `MediaStorage.createMediaFile` and keeps the item itself.
        val tasks = filterItems.map {
            FileDownload.Task(
                it.fileUrl,
                MediaStorage.createMediaFile(it.fileName),
                it
            )
        }
        fileDownload.addTask(tasks)
    }

    override fun onCleared() {
        super.onCleared()
        fileDownload.release()
    }

    fun filterFileList(list: List<AlbumItem>, id: Int): List<AlbumItem> {
        return list.filter { it.type == id }
    }

    /**
     * -2 means the page count has not been fetched from the camera yet.
     */
    private var pageOfPhoto = -2
    private var pageOfVideo = -2

    fun getMediaFiles(videoType: Boolean, block: (List<AlbumItem>) -> Unit) {
        scope.launch {
            // Either count being unknown triggers one size query, after switching the camera to
            // `CameraMode.STORAGE`.
            if (pageOfPhoto == -2 || pageOfVideo == -2) {
                WifiCamera.setMode(CameraMode.STORAGE)
                val mediaFileSize = WifiCamera.getMediaFileSize()
                pageOfPhoto = mediaFileSize.pageOfPhoto
                pageOfVideo = mediaFileSize.pageOfVideo
            }
            val pageOfFile = if(videoType) pageOfVideo else pageOfPhoto
            MLog.d("文件加载：是否为视频[$videoType] ,页数：[$pageOfFile]")
            val mediaType = if (videoType) WifiCamera.MEDIA_TYPE_VIDEO else WifiCamera.MEDIA_TYPE_PHOTO
            val result = WifiCamera.getMediaFiles(mediaType, pageOfFile)
            val lst = withContext(Dispatchers.IO){
                result.sortedByDescending { it.fileName }.onEach {
                    it.coverUrl = CameraApi.getThumbUrl(it.fid)
                    it.fileUrl = CameraApi.getDownloadUrl(it.fid)
                    it.downloaded = MediaStorage.exists(it.fileName)
                    if (it.downloaded) it.filePath = MediaStorage.getMediaFile(it.fileName)
                }
            }
            // Counts step down only after a non-empty page. For example, `pageOfPhoto` 3 requests
            // page 3, then 2, then 1; an empty result leaves the count unchanged.
            if (lst.isNotEmpty()) {
                if (videoType) pageOfVideo -= 1
                else pageOfPhoto -= 1
            }
            block(lst)
        }.invokeOnCompletion {
            if (it != null) {
                block(emptyList())
            }
        }
    }

    val actionEvent = MutableLiveData<Action>()
    val selectViewOpenEvent = MutableLiveData<Boolean>()
    val selectCountEvent = MutableLiveData<Int>()
    val downloadEvent = MutableLiveData<DownloadEvent>()

    var selectViewIsOpen = false

    var fileList = MutableLiveData<ResultX<List<AlbumItem>>>()

    fun requestFileList() {
        scope.launch {
            val rs = WifiCamera.getMediaList()
            // A null or empty list from the camera is reported as a plain `Fail` without a cause.
            if (rs == null || rs.isEmpty()) {
                fileList.value = ResultX.Fail()
                return@launch
            }
            // Local-file checks run on the IO dispatcher and mark each item downloaded with its
            // local path when present.
            val fl = withContext(Dispatchers.IO) {
                rs.forEach {
                    it.downloaded = MediaStorage.exists(it.fileName)
                    if (it.downloaded) it.filePath = MediaStorage.getMediaFile(it.fileName)
                }
                rs
            }
            if (fl != null) {
                fileList.value = ResultX.Success(fl)
            } else {
                fileList.value = ResultX.Fail()
            }
        }.invokeOnCompletion {
            if (it != null) {
                fileList.value = ResultX.Fail(it)
            }
        }
    }

    private var selectCount = 0

    /**
     * A long click opens selection mode and restarts the count at zero. A plain click on an item
     * adds one when `item.select` is true and subtracts one otherwise, so two selects and one
     * deselect give 1.
     */
    val itemClickEvent = object : AlbumItemView.ClickEvent<AlbumItem> {
        override fun onClick(longClick: Boolean, item: AlbumItem?) {
            if (longClick) {
                selectCount = 0
                selectViewOpenEvent.value = true
                selectViewIsOpen = true
                actionEvent.value = Action.SelectView(true)
            }
            if (!longClick && item != null) {
                selectCount = if (item.select) selectCount + 1 else selectCount - 1
                selectCountEvent.value = selectCount
            }
        }
    }

    fun onCloseSelectViewAction() {
        selectViewOpenEvent.value = false
        selectViewIsOpen = false
        // Closing resets select-all so the next onSelectAll toggles it on, and the count, so a
        // reopened selection counts from zero.
        selectAll = false
        selectCount = 0
        actionEvent.value = Action.SelectView(false)

    }

    /**
     * Changes the open flag and action only; unlike closing, it leaves the count, `selectAll` and
     * `selectViewOpenEvent` as they were.
     */
    fun onCheckEvent(isCheck: Boolean) {
        selectViewIsOpen = isCheck
        actionEvent.value = Action.SelectView(isCheck)
    }

    fun onDownloadAction(pageId: Int) {
        actionEvent.value = Action.Download(pageId)
    }

    /**
     * Asks for a confirmation dialog unless the caller passes false.
     */
    fun onDeleteAction(pageId: Int, showConfirmDialog: Boolean = true) {
        actionEvent.value = Action.Delete(pageId,showConfirmDialog)
    }

    /**
     * After selection closes, the first call sends `SelectAll(true)`, and each later call
     * alternates.
     */
    fun onSelectAll() {
        selectAll = !selectAll
        actionEvent.value = Action.SelectAll(selectAll)
    }

}
