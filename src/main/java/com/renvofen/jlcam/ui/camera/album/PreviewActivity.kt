package com.renvofen.jlcam.ui.camera.album

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.renvofen.jlcam.R
import com.renvofen.jlcam.ui.media.DataSourceDelegate
import com.renvofen.jlcam.ui.media.MediaPreviewFragment
import com.renvofen.jlcam.ui.media.PreviewItem

class PreviewActivity : AppCompatActivity() {
    companion object {
        // The items to preview are handed to the activity through static state
        private var mediaList: MutableList<PreviewItem>? = null
        private var which = 0
        fun start(context: Context, list: List<PreviewItem>, position: Int) {
            // Copies the items, so later changes to the caller's list do not reach the preview.
            mediaList = mutableListOf()
            mediaList?.addAll(list)
            which = position
            context.startActivity(Intent(context, PreviewActivity::class.java))
        }
    }

    private val dataSourceDelegate = object : DataSourceDelegate {
        override fun getMediaList(): List<PreviewItem> {
            // Empty when the activity runs without start() or after onDestroy cleared the list.
            return mediaList ?: listOf()
        }

        override fun deleteMedia(url: String) {
            TODO("not implemented")
        }

        override fun getCurrentIndex(): Int {
            return which
        }

        // Closes the screen once no items remain.
        override fun onEmpty() {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the static list so the items are not held after the activity is gone, but keeps it
        // for the screen recreated after a change of configuration.
        if (isChangingConfigurations) return
        mediaList?.clear()
        mediaList = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)
        window.statusBarColor = Color.BLACK
        // A recreated screen hands its delegate to the fragment restored with it.
        val fragment = supportFragmentManager.findFragmentById(R.id.fragmentHostView) as? MediaPreviewFragment ?: MediaPreviewFragment()
        fragment.setDataSourceDelegate(dataSourceDelegate)
        fragment.hideMenu()
        supportFragmentManager.beginTransaction().replace(R.id.fragmentHostView, fragment).commit()
    }
}
