/*
 * Runs a batch of album downloads one after another on a single background thread, one
 * FileDownloadRequest per Task. Each request posts its callbacks to the main looper into
 * requestEvent. requestEvent updates the shared counters, writes the saved path back into the
 * Task's AlbumItem, and sorts the task into the success or fail list. When the remaining count
 * reaches zero, it reports the whole batch. Starting a new batch with addTask(list) flags the
 * previous requests as cancelled and resets all of this state.
 */
package com.renvofen.jlcam.camera.download

import androidx.collection.ArrayMap
import com.renvofen.jlcam.camera.AlbumItem
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class FileDownload(private val event: Event) {

    /**
     * Counts completed tasks; it is incremented once per completion callback.
     */
    private var taskIndex: Int = 0

    /**
     * Starts at the batch size and is decremented per completion, so it holds the number of tasks
     * still outstanding.
     */
    private var taskCount: Int = 0

    /**
     * These callbacks run on the main thread, because MainEvent posts them through a main-looper
     * Handler.
     */
    private val requestEvent = object : FileDownloadRequest.Event {
        override fun onDownloadProgress(url: String, progress: Int, readSize: Long, size: Long) {

            // With a batch of 3, the first file reports index 0 and count 3, and after one
            // completion the next reports index 1 and count 2.
            event.onTaskProgress(url, progress, taskIndex, taskCount, readSize, size)
        }

        override fun onDownloadComplete(url: String, save: File, error: Exception?) {
            taskCount--
            taskIndex++
            val request = requestMap.remove(url)
            // This is reported whether the download succeeded or failed.
            event.onTaskComplete(url, save)
            request?.let {
                if (error == null) {
                    it.task.item.filePath = save.absolutePath
                    it.task.item.downloaded = true
                    successTaskList.add(it.task)
                } else {
                    failTaskList.add(it.task)
                }
                // The batch result is only delivered from a completion whose request was still in
                // the map.
                if (taskCount <= 0) {
                    event.onAllTaskComplete(successTaskList, failTaskList)
                }
            }
        }
    }

    /**
     * NONE skips synchronization, so the executor should first be touched from one thread.
     * Creating it lazily lets release tell whether it ever existed.
     */
    private val threadPoolLazy = lazy(LazyThreadSafetyMode.NONE) {
        // With one worker thread, requests run strictly one at a time in the order they were
        // submitted.
        Executors.newSingleThreadExecutor()
    }
    private val threadPool: ExecutorService by threadPoolLazy
    /**
     * This map is keyed by URL, so a duplicate URL in one batch replaces the earlier request. Only
     * the last one can then be cancelled or matched on completion.
     */
    private val requestMap = ArrayMap<String, FileDownloadRequest>()
    private val successTaskList = ArrayList<Task>()
    private val failTaskList = ArrayList<Task>()

    data class Task(val url: String, val save: File, val item: AlbumItem)


    private fun addTask(task: Task) {
        val request = FileDownloadRequest(task, requestEvent)
        requestMap[task.url] = request
        threadPool.submit(request)
    }

    fun addTask(task: List<Task>) {
        successTaskList.clear()
        failTaskList.clear()
        // This must come before requestMap.clear(), because cancel only reaches requests that are
        // still in the map.
        cancel()
        requestMap.clear()
        taskIndex = 0
        // An empty list submits nothing, so onAllTaskComplete never fires for it.
        taskCount = task.size
        task.forEach {
            addTask(it)
        }
    }

    fun release() {
        // Nothing was ever queued, so there is no executor to shut down.
        if (!threadPoolLazy.isInitialized()) return
        // Queued requests that never start are dropped by shutdownNow and post no completion. The
        // running one stops at its next cancel check.
        cancel()
        threadPool.shutdownNow()
    }

    fun cancel() {
        // A request that hasn't started completes at once with a "by cancel" error. A running one
        // stops after its current read.
        requestMap.values.forEach { it.cancel = true }
    }

    private fun checkAndCreateParentDir(path: String): File {
        val file = File(path)
        if (!file.exists()) {
            val parent = file.parentFile
            if (!parent.exists()) parent.mkdirs()
        }
        return file
    }


    fun cancelCurrent(){
    }


    interface Event {
        fun onTaskProgress(
            url: String,
            progress: Int,
            taskIndex: Int,
            taskCount: Int,
            readSize: Long,
            size: Long
        )

        fun onAllTaskComplete(success: ArrayList<Task>, fail: ArrayList<Task>)
        fun onTaskComplete(url: String, save: File)
    }
}
