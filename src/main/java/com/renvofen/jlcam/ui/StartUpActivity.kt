/*
 * Shows a splash screen for two seconds, then opens MainActivity and finishes itself so Back does
 * not return here.
 */
package com.renvofen.jlcam.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

import com.renvofen.jlcam.MainActivity

class StartUpActivity : AppCompatActivity() {

    private val mainHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainHandler.postDelayed({
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }, 2000)
    }
}
