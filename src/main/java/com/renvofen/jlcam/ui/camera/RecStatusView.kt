/*
 * Draws a red dot that blinks while the view is visible. onVisibilityChanged starts or stops a
 * runnable that reposts itself, flips display every DURATION milliseconds and invalidates the
 * view. onDraw paints the dot only while display is true, and onLayout stores half the width for
 * it.
 */
package com.renvofen.jlcam.ui.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class RecStatusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private val paint = Paint().apply {
        color = 0xffff0000.toInt()
        isAntiAlias = true
    }
    private val DURATION = 800L
    private var cx = 0f
    private var display = false

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        cx = (right - left) / 2f
    }

    private fun drawPoint(canvas: Canvas) {
        if (display) {
            // cx serves as x, y and radius, so the dot fills the top square of side width; for
            // example, a 20px-wide view draws a circle of radius 10 centred at (10,10).
            canvas.drawCircle(cx, cx, cx, paint)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas ?: return
        drawPoint(canvas)

    }

    private val workTask = object : Runnable {
        override fun run() {
            display = !display
            invalidate()
            // Reposting keeps the blinking going until stop removes the callback.
            postDelayed(this, DURATION)
        }
    }

    private fun start() {
        // A running toggle chain is replaced, so a second VISIBLE does not start another.
        removeCallbacks(workTask)
        postDelayed(workTask, 0)
    }

    private fun stop() {
        // Cleared so the dot disappears, and the first toggle after the next start shows it.
        display = false
        removeCallbacks(workTask)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        when (visibility) {
            View.VISIBLE -> start()
            else -> stop()
        }
    }

}
