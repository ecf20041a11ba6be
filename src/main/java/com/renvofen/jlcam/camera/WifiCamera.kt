/*
 * Wraps the camera's HTTP API in suspend calls that switch the camera's mode, fetch its state and
 * media, send actions and settings, and build settings screens. Most calls await a deferred from
 * cameraApi and return the camera's response or parsed data. setMode records the last mode that
 * succeeded in currentMode, which checkPreviewEnable reads to switch back to a media mode after
 * storage or setup calls. Media lookups catch failures and return empty defaults, while the
 * settings writers let errors propagate. Settings pages come from a dictionary, a menu and the
 * current values, fetched in turn and parsed on the IO dispatcher.
 */
package com.renvofen.jlcam.camera

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.renvofen.jlcam.Preferences
import com.renvofen.jlcam.camera.media.MediaFileSize
import com.renvofen.jlcam.camera.media.MediaFiles
import com.renvofen.jlcam.camera.settings.Menu
import com.renvofen.jlcam.camera.settings.MenuBuilder
import com.renvofen.jlcam.camera.settings.parser.PreferenceCurrentValues
import com.renvofen.jlcam.camera.settings.parser.PreferenceTranslate
import com.renvofen.jlcam.ui.camera.settings.preferences.Preference
import com.renvofen.jlcam.ui.camera.settings.preferences.PreferenceBuilder

import java.io.IOException
import java.text.SimpleDateFormat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object WifiCamera {
    const val MEDIA_TYPE_PHOTO = 0x01
    const val MEDIA_TYPE_VIDEO = 0x02
    private val cameraApi = CameraApi.getInstance()
    /**
     * Built once when the object is first accessed, so a later change to the stored camera address
     * does not change this URL.
     */
    private var videoStreamUrl = "http://${Preferences.getCameraAddress()}:8221"
    fun getVideoStreamUrl() = videoStreamUrl
    /**
     * Stays empty until a setMode call succeeds, so checkPreviewEnable does nothing before then.
     */
    private var currentMode = ""
    /**
     * Nothing here reassigns it, so checkPreviewEnable always switches back to CameraMode.VIDEO.
     */
    private var currentMediaMode = CameraMode.VIDEO
    /**
     * Observers receive the stream URL each time connection succeeds, as a signal to reload the
     * preview.
     */
    val streamRefreshEvent = MutableLiveData<String>()
    fun isVideo(type: Int) = CameraApi.isVideo(type)
    fun isCameraAP(context: Context): Boolean {
        val wifiHelper = WifiHelper(context)
        val wifiAddress = wifiHelper.getWifiAddress(!MOBILE_BRAND.contains(deviceBrand))
        return wifiAddress == Preferences.getCameraAddress()
    }

    /**
     * Switching to storage mode doubles as the connection check, and the stream event fires only
     * when it succeeds.
     */
    suspend fun connection(): Boolean {
        val resp = setMode(CameraMode.STORAGE)
        resp.takeIf { it.success }?.let {
            streamRefreshEvent.value = videoStreamUrl
        }
        return resp.success
    }

    suspend fun checkPreviewEnable() {
        // Only after a successful switch to a mode that isMediaMode rejects does this send a new
        // mode request.
        if (currentMode.isNotEmpty() && !CameraMode.isMediaMode(currentMode)) {
            setMode(currentMediaMode)
        }
    }

    suspend fun getSDCardInfo(): Pair<SDCardInfo, NumberOfFiles> {
        // The result of the mode switch is ignored, so the two queries run even if the switch
        // failed.
        setMode(CameraMode.STORAGE)
        val sdCardInfo = cameraApi.getSDCardInfo().await()
        val numberOfFiles = cameraApi.getNumberOfFiles().await()
        return sdCardInfo to numberOfFiles
    }

    suspend fun getBatteryStatus(): BatteryStatus {
        setMode(CameraMode.SETUP)
        return cameraApi.getBatteryStatus().await()
    }

    /**
     * currentMode changes only on success, so a failed switch keeps the previous value.
     */
    suspend fun setMode(mode: String): CamResponse {
        val resp = cameraApi.setMode(mode).await()
        if (resp.success) {
            currentMode = mode
        }
        return resp
    }

    suspend fun record(start: Boolean): CamResponse {
        // start true sends action 1, the same code photo sends, and false sends 0.
        return cameraApi.action(if (start) 1 else 0).await()
    }

    suspend fun photo(): CamResponse {
        return cameraApi.action(1).await()
    }

    suspend fun getMediaList(): List<AlbumItem>? {
        val resp = setMode(CameraMode.STORAGE)
        // Returns null rather than an empty list, so callers can tell a failed mode switch from an
        // empty card.
        if (!resp.success) return null
        val mediaLists = cameraApi.getFileList().await()
        return withContext(Dispatchers.IO) {
            val data = mediaLists.getList()
            data.forEach {
                // Each item's thumbnail and download URLs are filled in place from its fid, and
                // the thumbnail also uses modifyTime.
                it.coverUrl = CameraApi.getThumbUrl(it.fid, it.modifyTime)
                it.fileUrl = CameraApi.getDownloadUrl(it.fid)
            }
            data
        }
    }

    @Suppress("DeferredResultUnused")
    suspend fun getMediaFiles(type: Int, page: Int): List<AlbumItem> {
        // Only the two media type constants are accepted, and any other value throws before a
        // request is made.
        val typeStr = when (type) {
            MEDIA_TYPE_PHOTO -> "Photo"
            MEDIA_TYPE_VIDEO -> "Video"
            else -> throw IllegalArgumentException("[$type],该类型还没支持！！ by getMediaFiles")
        }
        // Any failure, including a thrown await, yields a default MediaFiles, so callers never see
        // the exception.
        val mediaFiles = try {
            cameraApi.getMediaFiles(page, typeStr).await()
        } catch (e: Exception) {
            MediaFiles()
        }
        return mediaFiles.files
    }

    @Suppress("DeferredResultUnused")
    suspend fun getMediaFileSize(): MediaFileSize {
        return try {
            cameraApi.getMediaFileSize().await()
        } catch (e: Exception) {
            MediaFileSize()
        }
    }

    suspend fun deleteMedia(data: List<AlbumItem>) {
        withContext(Dispatchers.IO) {
            data.forEach { item ->
                try {
                    // execute runs each delete as a blocking call, which is why the loop runs on
                    // the IO dispatcher, one file after another.
                    cameraApi.deleteFile(item.fid).execute()
                } catch (e: Exception) {
                    // a failed deletion does not stop the remaining ones
                }
            }
        }
    }

    suspend fun timeLapseSet(id: Int, time: String): CamResponse {
        // For id 2 the time is not written, and only the mode is sent.
        if (id != 2) {
            cameraApi.setting(mapOf("TimeLapseHHMMSS" to time)).await()
        }
        return cameraApi.setting(mapOf("TimeLapseMode" to id.toString())).await()
    }

    // Switches the toggle command first, then writes the value under its matching setting command
    suspend fun valueSet(toggle: Boolean, value: String, cmd: String): CamResponse {
        val setCmd = when (cmd) {
            "PasswordProtectionMode" -> "Password"
            "SerialNoEn" -> "SerialNoSet"
            else -> ""
        }
        // The flag is inverted, so toggle true sends "0" and false sends "1", before the value is
        // written.
        cameraApi.setting(mapOf(cmd to if (toggle) "0" else "1")).await()
        return cameraApi.setting(mapOf(setCmd to value)).await()
    }

    suspend fun targetRecordingTimeSet(toggle: Boolean, timeStart: String, timeStop: String): CamResponse {
        cameraApi.setting(mapOf("TargetRecordingTimeStartHHMM" to timeStart)).await()
        cameraApi.setting(mapOf("TargetRecordingTimeStopHHMM" to timeStop)).await()
        // Both times are written before the enable flag, so the flag is set last, with the same
        // true-to-"0" mapping as valueSet.
        return cameraApi.setting(mapOf("TargetRecordingTime" to if (toggle) "0" else "1")).await()
    }

    suspend fun powerOff(): Boolean {
        return try {
            // A failed request is printed and reported as false instead of throwing.
            cameraApi.powerOff().await().success
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    suspend fun wifiSet(ssid: String, password: String): CamResponse {
        // The SSID is written first, and only the key write's response is returned.
        cameraApi.setting(mapOf("ESSID" to ssid)).await()
        return cameraApi.setting(mapOf("WifiKey" to password)).await()
    }

    suspend fun setting(cmd: String, value: String): CamResponse {
        return cameraApi.setting(mapOf(cmd to value)).await()
    }

    suspend fun syncTime(): CamResponse {
        // Dropping the first two characters turns a yyyyMMddHHmm stamp into yyMMddHHmm, so twelve
        // digits become ten.
        val timestamp = SimpleDateFormat("yyyyMMddHHmm").format(System.currentTimeMillis()).substring(2)
        return setting("TimeDateYYMMDDhhmm", timestamp)
    }

    @JvmSuppressWildcards
    @Throws(IOException::class)
    suspend fun getAllSettings(): List<Menu> {
        // The three fetches run one after another, and a failure in any of them ends the call
        // before parsing.
        val dic = cameraApi.getSetupJson("GetDicJson").await().string()
        val menuList = cameraApi.getMenuList().await()
        val currentValue = cameraApi.getSetupJson("GetAllSettingsList").await().string()
        return withContext(Dispatchers.IO) {
            // Building the menu from the three raw inputs runs on the IO dispatcher, away from the
            // caller's thread.
            val menuBuilder = MenuBuilder(dic, currentValue, menuList.menuList)
            menuBuilder.getMenuList()
        }
    }

    suspend fun getPreferences(): List<Preference> {
        val dic = cameraApi.getSetupJson("GetDicJson").await().string()
        val menuList = cameraApi.getSetupJson("GetMenuJson").await().string()
        val currentValue = cameraApi.getSetupJson("GetAllSettingsList").await().string()
        return withContext(Dispatchers.IO) {
            // The current values and the dictionary are parsed separately, then passed to
            // PreferenceBuilder with the raw menu JSON.
            val setting = PreferenceCurrentValues(currentValue)
            val translate = PreferenceTranslate(dic)
            PreferenceBuilder(menuList, setting, translate).build()
        }
    }

    fun release() {

    }
}
