package com.renvofen.jlcam.ui.home.album

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.renvofen.jlcam.R
import com.renvofen.jlcam.ui.media.DataSourceDelegate
import com.renvofen.jlcam.ui.media.MediaPreviewFragment
import com.renvofen.jlcam.ui.media.PreviewItem

class MediaPreviewActivity : AppCompatActivity() {

    companion object {
        /**
         * The list is passed through this static field instead of Intent extras. The instance
         * reads it through dataSourceDelegate.
         */
        private var mediaList: MutableList<PreviewItem>? = null
        private var which: Int = 0
        fun start(context: Context, list: List<PreviewItem>, position: Int) {
            // Copied so later changes to the caller's list do not change the preview.
            mediaList = mutableListOf<PreviewItem>().also { it.addAll(list) }
            which = position
            context.startActivity(Intent(context, MediaPreviewActivity::class.java))
        }
    }

    private val dataSourceDelegate = object : DataSourceDelegate {
        override fun getMediaList(): List<PreviewItem> {
            // An empty list is returned when start was not called in this process or after
            // onDestroy cleared the field on leaving the screen.
            return mediaList ?: listOf()
        }

        override fun deleteMedia(url: String) {
            MediaStorage.deleteMediaFile(applicationContext, arrayOf(url))
        }

        override fun getCurrentIndex() = which

        // Called when the last item is gone, for example after deleting it, and closes the screen.
        override fun onEmpty() {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A recreated screen reads the same list again.
        if (isChangingConfigurations) return
        mediaList?.clear()
        mediaList = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_preview)
        window.statusBarColor = Color.BLACK
        // A recreated screen hands its delegate to the fragment restored with it.
        val fragment = (supportFragmentManager.findFragmentById(R.id.fragmentHostView) as? MediaPreviewFragment ?: MediaPreviewFragment()).also {
            it.setDataSourceDelegate(dataSourceDelegate)
        }

        supportFragmentManager.beginTransaction().replace(R.id.fragmentHostView, fragment).commit()
    }

}
