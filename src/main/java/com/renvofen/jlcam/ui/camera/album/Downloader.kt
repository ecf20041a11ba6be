/*
 * Shows a non-cancelable progress dialog while a FileDownload batch runs, and reports the batch's
 * start and end through downloadEvent. addTask posts Start, queues the tasks, resets the progress
 * views and shows the dialog. Progress callbacks rewrite the "index/count" text only when the task
 * index changes, but move the bar on every call. Dismissing the dialog, including through its
 * cancel button, cancels the downloads. release frees the FileDownload when the owner is done with
 * it.
 */
package com.renvofen.jlcam.ui.camera.album

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.MutableLiveData
import com.renvofen.jlcam.R
import com.renvofen.jlcam.camera.download.FileDownload
import java.io.File

/**
 * Acts as its own dismiss listener, so every way of closing the dialog reaches onDismiss.
 */
class Downloader(private val context: Context) : DialogInterface.OnDismissListener {
    val downloadEvent = MutableLiveData<AlbumViewModel.DownloadEvent>()
    /**
     * Lazy, so rootView, declared below, is already inflated when the builder first reads it. This
     * holds the dialog built once, so each show() shows the same one.
     */
    private val dialog by lazy(LazyThreadSafetyMode.NONE) {
        AlertDialog.Builder(context).setView(rootView)
            .setTitle(R.string.downloading)
            .setCancelable(false)
            .setNegativeButton(android.R.string.cancel, null)
            .setOnDismissListener(this)
            .create()
    }
    private var rootView: View = LayoutInflater.from(context).inflate(R.layout.dialog_downloader, null)
    lateinit var progressBar: ProgressBar
    private lateinit var progressTextView: TextView
    lateinit var countTextView: TextView
    /**
     * Holds the task index last written to countTextView, so progress callbacks can skip rewriting
     * the same count.
     */
    var currentIndex = -1
    private val fileDownload: FileDownload by lazy(LazyThreadSafetyMode.NONE) {
        FileDownload(object : FileDownload.Event {
            override fun onTaskProgress(
                url: String,
                progress: Int,
                taskIndex: Int,
                taskCount: Int,
                readSize: Long,
                size: Long
            ) {
                // For example, the first progress call for task 2 of 5 writes "2/5", and later
                // calls for task 2 only move the bar.
                if (currentIndex != taskIndex) {
                    countTextView.text = "$taskIndex/$taskCount"
                    currentIndex = taskIndex
                }
                progressBar.progress = progress
            }

            override fun onAllTaskComplete(
                success: ArrayList<FileDownload.Task>,
                fail: ArrayList<FileDownload.Task>
            ) {
                // This sets value rather than calling postValue, so the callback must arrive on
                // the main thread.
                downloadEvent.value = AlbumViewModel.DownloadEvent.Complete(success, fail)
            }

            override fun onTaskComplete(url: String, save: File) {
            }
        })
    }

    /**
     * Property initializers and init blocks run in declaration order, so rootView is already
     * inflated here.
     */
    init {
        progressBar = rootView.findViewById(R.id.progressBar)
        progressTextView = rootView.findViewById(R.id.positionTextView)
        countTextView = rootView.findViewById(R.id.countTextView)
    }

    // Closing the dialog stops the running downloads
    override fun onDismiss(dialogInterface: DialogInterface?) {
        fileDownload.cancel()
    }

    fun addTask(task: List<FileDownload.Task>) {
        downloadEvent.value = AlbumViewModel.DownloadEvent.Start
        fileDownload.addTask(task)
        progressBar.progress = 0
        progressTextView.text = "-"
        countTextView.text = "-"
        dialog.show()
    }

    fun release() {
        // Reading fileDownload here builds it if addTask never ran, and then releases it.
        fileDownload.release()
    }
}
