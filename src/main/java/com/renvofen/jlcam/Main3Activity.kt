/*
 * Plays a media path passed in by start. onCreate hands the "path" extra to an IjkMediaPlayer,
 * attaches the player to the SurfaceView once its surface exists, and prepares asynchronously.
 * onDestroy releases the player.
 */
package com.renvofen.jlcam

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView

import androidx.appcompat.app.AppCompatActivity

import tv.danmaku.ijk.media.player.IjkMediaPlayer

class Main3Activity : AppCompatActivity(){

    private val player = IjkMediaPlayer()


    companion object {
        // Needs only a Context; onCreate reads the path back under the same "path" key.
        fun start(context: Context, path: String) {
            val intent = Intent(context, Main3Activity::class.java)
            intent.putExtra("path", path)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main3)
        // Set before prepareAsync, which needs a data source to prepare.
        player.setDataSource(intent.getStringExtra("path"))

        val surfaceView = findViewById<SurfaceView>(R.id.surfaceView)
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder?) {
                // Attaching waits for surfaceCreated because the holder has no surface before
                // then; the holder looked up here is the same one passed in as the argument.
                player.setDisplay(findViewById<SurfaceView>(R.id.surfaceView).holder)
            }

            override fun surfaceChanged(
                holder: SurfaceHolder?,
                format: Int,
                width: Int,
                height: Int
            ) {

            }

            override fun surfaceDestroyed(holder: SurfaceHolder?) {

            }

        })
        player.prepareAsync()
    }

    override fun onDestroy() {
        super.onDestroy()
        player.release()
    }
}
