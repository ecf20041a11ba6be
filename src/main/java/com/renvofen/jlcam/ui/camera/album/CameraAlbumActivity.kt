/*
 * Shows the camera album as tabbed pages with a toolbar, swapping in a second action toolbar
 * (download, select all, delete) while the view model reports selection mode. Each menu action is
 * sent to AlbumViewModel with the page id of the visible tab. The activity also watches the view
 * model's download events to drive a progress dialog. That dialog shows an estimate of the time
 * left, measured from the start of the current file. A WifiObserver closes the album when the
 * camera connection is lost.
 */
package com.renvofen.jlcam.ui.camera.album

import android.app.ProgressDialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.renvofen.jlcam.R
import com.renvofen.jlcam.camera.WifiObserver
import com.renvofen.jlcam.ui.camera.album.AlbumViewModel.DownloadEvent

import kotlinx.android.synthetic.main.activity_camera_album.*

import kotlin.LazyThreadSafetyMode

class CameraAlbumActivity : AppCompatActivity() {

    /**
     * NONE skips locking, so the lazy delegate relies on being first touched from main-thread
     * callbacks, as every use here is.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(AlbumViewModel::class.java)
    }

    /**
     * The dialog ignores back presses, and every dismissal calls viewModel.cancelDownload(). That
     * includes the dismiss() on DownloadEvent.Complete, so cancelDownload also runs after a
     * finished download.
     */
    private val downloadDialog by lazy(LazyThreadSafetyMode.NONE) {
        ProgressDialog(this).apply {
            setCancelable(false)
            setMessage("download")
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            setButton(
                getString(android.R.string.cancel),
                DialogInterface.OnClickListener { _, _ ->
                    viewModel.cancelDownload()
                }
            )
            setOnDismissListener {
                viewModel.cancelDownload()
            }
        }
    }

    /**
     * Wall-clock milliseconds at which the current file started; both the Start and the Download
     * events reset it.
     */
    private var startDownloadTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_album)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }
        actionToolbar.inflateMenu(R.menu.menu_camera_album)
        // Hiding the action toolbar here and telling the view model keeps the UI and the selection
        // state in step.
        actionToolbar.setNavigationOnClickListener {
            actionToolbar.visibility = View.GONE
            viewModel.onCloseSelectViewAction()
        }

        val pagerAdapter = AlbumViewPagerAdapter(this, supportFragmentManager)
        // The page id is read at click time, so each action applies to whichever tab is showing
        // then.
        actionToolbar.setOnMenuItemClickListener { item: MenuItem ->
            val fragmentPageId = pagerAdapter.getPageId(viewPagerView.currentItem)
            when (item.itemId) {
                R.id.menu_download -> viewModel.onDownloadAction(fragmentPageId)
                R.id.menu_done_all -> {
                    item.isChecked = !item.isChecked
                    item.setIcon(
                        if (item.isChecked) {
                            R.drawable.ic_check_circle_black_24dp
                        } else {
                            R.drawable.ic_radio_button_unchecked_black_24dp
                        }
                    )
                    // mutate() gives this icon its own drawable state, so the white tint does not
                    // spread to other users of the same resource.
                    DrawableCompat.setTint(item.icon.mutate(), Color.WHITE)
                    viewModel.onSelectAll()
                }
                R.id.menu_delete -> viewModel.onDeleteAction(fragmentPageId)
            }
            // Returning true marks every menu click as handled.
            true
        }
        // Entering selection mode resets the select-all item to unchecked, so its icon matches a
        // fresh, empty selection.
        selectActionButton.setOnClickListener {
            actionToolbar.menu?.findItem(R.id.menu_done_all)?.also {
                it.isChecked = false
                it.setIcon(R.drawable.ic_radio_button_unchecked_black_24dp)
            }
            viewModel.onCheckEvent(true)
        }
        tabLayoutView.setupWithViewPager(viewPagerView)
        viewPagerView.apply {
            adapter = pagerAdapter
        }

        viewModel.actionEvent.observe(this, Observer { action ->
            if (action is AlbumViewModel.Action.SelectView) {
                actionToolbar.title = ""
                actionToolbar.visibility = if (action.open) View.VISIBLE else View.GONE
                // INVISIBLE keeps the tab row's space, so the pager does not jump. Swiping is
                // turned off so a selection stays on one page.
                tabLayoutView.visibility = if (action.open) View.INVISIBLE else View.VISIBLE
                viewPagerView.scrollEnable = !action.open
            }
        })
        viewModel.downloadEvent.observe(this, Observer { event ->
            if (event is DownloadEvent.Start) {
                downloadDialog.show()
                startDownloadTime = System.currentTimeMillis()
            } else if (event is DownloadEvent.Progress) {
                downloadDialog.progress = event.progress
                val endTime = System.currentTimeMillis()
                val diff = (endTime - startDownloadTime) / 1000
                // estimate the remaining time from the average speed so far
                if (diff > 4) {
                    val speed = event.readSize / diff
                    // If nothing was read yet, speed is 0; this check skips the division that
                    // would fail.
                    if (speed > 0) {
                        val remainingSeconds = (event.size - event.readSize) / speed
                        val hours = remainingSeconds / 3600
                        val minute = remainingSeconds % 3600 / 60
                        val second = remainingSeconds % 3600 % 60
                        val minuteString = if (minute < 10) "0$minute" else "$minute"
                        val secString = if (second < 10) "0$second" else "$second"
                        // Under an hour the format is mm:ss; from 1 to 9 hours it is zero-padded
                        // hh:mm:ss, e.g. 3725 s gives 01:02:05.
                        val remainingTime = when {
                            hours <= 0 -> "$minuteString:$secString"
                            hours < 10 -> "0$hours:$minuteString:$secString"
                            else -> "$hours:$minuteString:$secString"
                        }
                        downloadDialog.setMessage("${event.taskCount}  \n${resources.getString(R.string.text_download_need_time)} $remainingTime")
                    }
                }
                // Logs each progress event to standard output.
                println("======>   DownloadEvent.Progress  receiveSize=${event.readSize}  total=${event.size}")
            } else if (event is DownloadEvent.Complete) {
                downloadDialog.dismiss()
            } else if (event is DownloadEvent.Download) {
                // readSize counts the current file only, so its time is measured from its start.
                startDownloadTime = System.currentTimeMillis()
                // Until a new file passes 4 seconds, the message shows only the task count,
                // without a time estimate.
                downloadDialog.setMessage("${event.taskCount}")
            }
        })

        WifiObserver(
            context = this,
            event = object : WifiObserver.Event {
                override fun onLost(visible: Boolean) {
                    // The toast appears only when visible is true.
                    if (visible) {
                        Toast.makeText(
                            this@CameraAlbumActivity,
                            getString(R.string.lost_device),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                    // Losing the connection always closes the album; the toast appears only when
                    // visible is true.
                    finish()
                }
            })

    }

    private fun updateTabTitle() {
        val adapter = viewPagerView.adapter
        adapter?.getPageTitle(viewPagerView.currentItem)
    }

    override fun onBackPressed() {
        // Back first leaves selection mode; only outside it does it close the activity.
        if (viewModel.selectViewIsOpen) {
            viewModel.onCloseSelectViewAction()
        } else {
            super.onBackPressed()
        }
    }
}
