/*
 * An image button whose picture follows its action mode. Capture mode shows the capture shape, and
 * any other value shows the record shape.
 */
package com.renvofen.jlcam.ui.camera

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageButton

import com.renvofen.jlcam.R

import kotlin.jvm.JvmOverloads

class CameraActionButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatImageButton(context, attrs, defStyleAttr) {

    companion object {
        const val ACTION_CAPTURE = 2
        const val ACTION_RECORD = 1
    }

    var action: Int = ACTION_RECORD
    set(value) {
        field = value
        if(value == ACTION_CAPTURE) {
            setImageResource(R.drawable.shape_capture_button)
        } else {
            setImageResource(R.drawable.shape_recode_button)
        }
    }

    init {
        setBackgroundColor(Color.TRANSPARENT)
        // Runs the setter so the record drawable is set at construction, because the field
        // initializer alone writes the backing field without calling the setter.
        action = ACTION_RECORD

    }
}
