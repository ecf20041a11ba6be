/*
 * Launches the app against StubCamera with three photos and one video and lets the splash screen
 * hand over to MainActivity. It then prints every visible non-blank text, indented by depth, and
 * saves a PNG of the window.
 */
package com.renvofen.jlcam

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvofen.jlcam.ui.StartUpActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command (README): the stand-in camera on this machine, the app launched from its
 * splash screen under Robolectric, and what the main screen shows, printed and drawn to
 * target/screenshot.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    private fun print(view: View, depth: Int = 0) {
        // An invisible view hides its whole subtree, not just itself.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  ".repeat(depth) + view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it), depth + 1) }
    }

    @Test
    fun start() {
        val camera = TestCamera.start(photos = 3, videos = 1)
        TestCamera.albumFolder()
        try {
            val splash = Robolectric.buildActivity(StartUpActivity::class.java).setup().get()
            // Advances the paused main looper two seconds, running anything the splash posted in
            // that time, such as the start of the next screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            val screen = main.window.decorView
            println("== ${main.title}: ${main.javaClass.simpleName}, camera at ${Preferences.getCameraAddress()} (${camera.files.size} files on its card)")
            print(screen)
            // createBitmap throws if layout left the window with zero width or height.
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            // PNG ignores the quality value, and the relative path needs a target folder in the
            // working directory.
            File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== screenshot: target/screenshot.png")
        } finally {
            camera.stop()
        }
    }
}
