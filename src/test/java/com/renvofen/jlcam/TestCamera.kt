package com.renvofen.jlcam

import android.net.DhcpInfo
import android.net.wifi.WifiManager
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.renvofen.jlcam.ui.home.album.MediaStorage
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.camera.StubCamera
import stubs.media.MediaStoreStub
import java.io.File

/** Joins the phone to the stand-in camera on this machine, with the media store stand-in installed. */
object TestCamera {
    fun start(photos: Int = 0, videos: Int = 0): StubCamera {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(WifiManager::class.java)).setDhcpInfo(DhcpInfo().apply { gateway = 0x0100007F })
        return StubCamera().start().apply {
            repeat(photos) { addPhoto() }
            repeat(videos) { addVideo() }
        }
    }

    /** The album folder of this test's external storage; MediaStorage keeps the first one it saw. */
    fun albumFolder(): File {
        Robolectric.setupContentProvider(MediaStoreStub::class.java, "media")
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "JLWifiCamera")
        dir.mkdirs()
        MediaStorage::class.java.getDeclaredField("rootDir").apply { isAccessible = true }.set(null, dir.path)
        return dir
    }
}

/** Lays the list out on a 480x800 screen and gives the view that shows the item at position. */
fun RecyclerView.item(position: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
    layout(0, 0, 480, 800)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** Presses the digit keys of the time dialog on top. */
fun typeDigits(vararg digits: Int) = digits.forEach {
    ShadowDialog.getLatestDialog().findViewById<View>(R.id::class.java.getField("number${it}View").getInt(null))!!.performClick()
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until the condition holds, while the app's HTTP and IO threads work. */
fun waitUntil(condition: () -> Boolean) {
    repeat(1000) {
        idle()
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}
