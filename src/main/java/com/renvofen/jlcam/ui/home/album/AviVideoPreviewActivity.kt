/*
 * Shows one AVI video full screen and lets the user share or delete it. open passes the file path
 * under the "path" extra, and onCreate stores it in videoPath and hands it to the player view. The
 * toolbar menu acts only once videoPath is non-empty. It either builds a share intent from the
 * storage URI, or deletes the file after confirmation and closes the screen.
 */
package com.renvofen.jlcam.ui.home.album

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ShareCompat
import com.renvofen.jlcam.R
import com.renvofen.jlcam.player.AVIPlayerView

class AviVideoPreviewActivity : AppCompatActivity() {

    companion object {
        @JvmStatic
        fun open(context: Context, path: String) {
            val intent = Intent(context, AviVideoPreviewActivity::class.java)
            intent.putExtra("path", path)
            context.startActivity(intent)
        }
    }

    /**
     * Stays empty when the intent has no "path" extra, which makes the share and delete menu items
     * do nothing.
     */
    private var videoPath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.BLACK
        setContentView(R.layout.activity_avi_video_preview)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.run {
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)
        }

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        intent?.getStringExtra("path")?.let {
            videoPath = it
            findViewById<AVIPlayerView>(R.id.playerView).setDataSource(videoPath)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // Re-applies the immersive flags each time the window gains focus, so the layout goes back
        // to full screen with hidden bars whenever focus returns.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    )
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (videoPath.isEmpty()) {
            return super.onOptionsItemSelected(item)
        }

        when (item?.itemId) {
            R.id.menu_share -> {
                val uri = MediaStorage.getUri(this, videoPath)
                val builder = ShareCompat.IntentBuilder.from(this)
                        .setType("video/*")
                        .setStream(uri)
                startActivity(builder.intent)
            }
            R.id.menu_delete -> {
                // Only the OK button deletes. The file is removed through the application context,
                // and the screen finishes right after, so it never goes on showing a deleted
                // video.
                val builder = AlertDialog.Builder(this)
                val msg = getString(R.string.delete_file_tips)
                builder.setMessage(msg)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            MediaStorage.deleteMediaFile(applicationContext, arrayOf(videoPath))
                            finish()
                        }
                        .show()
            }
            else -> Unit
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_album, menu)
        return super.onCreateOptionsMenu(menu)
    }

}
