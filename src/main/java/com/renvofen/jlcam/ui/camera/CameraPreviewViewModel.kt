/*
 * Polls a Wi-Fi camera for storage, battery and one preview frame, and publishes the results
 * through LiveData. refreshInfo throttles calls, then in a coroutine reads SD card and battery
 * info and fetches a JPEG frame over HTTP on the IO dispatcher, switching camera modes around each
 * step. getPreviewBitmap keeps the previous frame's bytes between calls, so a later call can save
 * them to the album.
 */
package com.renvofen.jlcam.ui.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.GenericLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.renvofen.jlcam.Preferences
import com.renvofen.jlcam.camera.BatteryStatus
import com.renvofen.jlcam.camera.CameraMode
import com.renvofen.jlcam.camera.NumberOfFiles
import com.renvofen.jlcam.camera.SDCardInfo
import com.renvofen.jlcam.camera.WifiCamera
import com.renvofen.jlcam.coroutine.LiveCoroutineScope
import com.renvofen.jlcam.ui.home.album.MediaStorage
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import m.mifan.rtspclient.mjpeg.HttpProtocol
import unnamed.MLog

class CameraPreviewViewModel(owner: LifecycleOwner) : LiveCoroutineScope(owner) {
    /**
     * Raw bytes of the most recent frame, kept across calls so the next getPreviewBitmap can write
     * them to the album.
     */
    private var lastPreviewImageData: ByteArray? = null
    private var lastRefreshTime:Long = 0

    init {
        owner.lifecycle.addObserver(object : GenericLifecycleObserver {

            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.lifecycle.removeObserver(this)
                }
            }
        })
        refreshInfo(false)
    }

    private val maxRefreshTime = 3000
    val infoResult = MutableLiveData<Info>()
    val previewImage = MutableLiveData<Pair<Bitmap?,String>>()

    fun refreshInfo(saveToAlbum:Boolean) {
        // With lastRefreshTime 10000 and now 12000, the gap of 2000 ms is under 3000, so the call
        // is dropped. previewImage is still set to null so observers get a reply.
        if(System.currentTimeMillis() - lastRefreshTime < maxRefreshTime){
            MLog.d("刷新间隔小于："+maxRefreshTime+"秒,放弃此次刷新")
            previewImage.value = null
            return
        }
        lastRefreshTime = System.currentTimeMillis()
        // The order of modes matters: STORAGE for the SD card and battery queries, VIDEO while the
        // frame is fetched, then back to STORAGE.
        scope.launch {
            WifiCamera.setMode(CameraMode.STORAGE)
            val sdCard = WifiCamera.getSDCardInfo()
            val battery = WifiCamera.getBatteryStatus()
            infoResult.value = Info(sdCard.first, sdCard.second, battery)
            WifiCamera.setMode(CameraMode.VIDEO)
            // The HTTP read blocks, so it runs on IO. A null return from getPreviewBitmap is
            // published as is.
            previewImage.value = withContext(Dispatchers.IO){
                getPreviewBitmap(saveToAlbum)
            }
            WifiCamera.setMode(CameraMode.STORAGE)
        }.invokeOnCompletion {
            // A non-null cause means the coroutine failed or was cancelled, so observers are sent
            // null instead of waiting.
            if(it != null){
                previewImage.value = null
            }
        }
    }

    data class Info(
        val sdCard: SDCardInfo,
        val number: NumberOfFiles,
        val battery: BatteryStatus
    )

    /**
     * Returns null on any exception or out-of-memory error. Otherwise it returns the decoded
     * bitmap, which is null if the bytes don't decode, paired with the saved file path, which is
     * empty when nothing was saved.
     */
    fun getPreviewBitmap(saveToAlbum:Boolean): Pair<Bitmap?,String>? {
        var img: Bitmap? = null
        var path = ""
        var inputStream: InputStream? = null
        try {
            inputStream = HttpProtocol().openInputStream("http://${Preferences.getCameraAddress()}/Setup?GetPreviewFrame",5000)
            MLog.d("getPreviewBitmap："+saveToAlbum)
            val data = inputStream!!.readBytes()
            // Saves the previously fetched frame, not the one just read
            if(saveToAlbum && lastPreviewImageData != null){
                val file = MediaStorage.createMediaFile("preview_img_${System.currentTimeMillis()}.jpg")
                file.writeBytes(lastPreviewImageData!!)
                path = file.absolutePath
                MediaStorage.scan(arrayOf(path))
            }
            // This is stored after the save, so the first call with saveToAlbum saves nothing.
            lastPreviewImageData = data
            img = BitmapFactory.decodeByteArray(data,0,data.size)
        } catch (e: OutOfMemoryError) {
            return null
        } catch (e: Exception) {
            return null
        } finally {
            // Errors on close are swallowed so they never replace the result.
            try {
                inputStream?.close()
            } catch (e: Exception) {
            }
        }
        return img to path
    }
}
