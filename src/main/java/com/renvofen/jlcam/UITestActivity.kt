/*
 * Test screen with two buttons: one opens a time dialog whose done handler logs the chosen value,
 * and the other opens a date dialog set to the current time.
 */
package com.renvofen.jlcam

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.renvofen.jlcam.ui.camera.settings.sub.DatePreferencesDialog
import com.renvofen.jlcam.ui.camera.settings.sub.TimePreferencesDialog
import unnamed.MLog

class UITestActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_uitest)
        findViewById<Button>(R.id.button1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                TimePreferencesDialog(this@UITestActivity, true).setDoneButtonClickEvent { d, s ->
                    MLog.d("time:$s")
                    // The done handler closes the dialog itself with cancel() once the value has
                    // been logged.
                    d.cancel()
                }.show()
            }
        })
        findViewById<Button>(R.id.button2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // No done handler is set here, so picking a date produces no logged or stored
                // result.
                DatePreferencesDialog(this@UITestActivity, System.currentTimeMillis()).show()
            }
        })
    }
}
