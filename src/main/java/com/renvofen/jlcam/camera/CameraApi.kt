/*
 * Declares the camera's HTTP commands as a Retrofit interface and builds one shared client for
 * them. Every command except deleteFile returns a Deferred from the coroutine call adapter, so
 * callers await it; deleteFile returns a plain Call. The companion derives the base URL from the
 * camera address in Preferences and builds thumbnail and download URLs by hand in the same form.
 */
package com.renvofen.jlcam.camera

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.renvofen.jlcam.Preferences
import com.renvofen.jlcam.camera.media.MediaFileSize
import com.renvofen.jlcam.camera.media.MediaFiles
import com.renvofen.jlcam.camera.media.MediaListParser
import com.renvofen.jlcam.camera.settings.parser.MenuList

import kotlinx.coroutines.Deferred

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.QueryName

/**
 * The camera's HTTP commands, in its "/Page?Command" style.
 */
interface CameraApi {

    @GET("$SETUP?SetMode")
    fun setMode(@Query("Mode") mode: String): Deferred<CamResponse>

    @GET("$STORAGE?GetSDCardInfo")
    fun getSDCardInfo(): Deferred<SDCardInfo>

    @GET("$STORAGE?$NUMBER_OF_FILES")
    fun getNumberOfFiles(): Deferred<NumberOfFiles>

    @GET("$SETUP?GetBatteryStatus")
    fun getBatteryStatus(): Deferred<BatteryStatus>

    @GET("$CAPTURE?Action")
    fun action(@Query("Value") value: Int): Deferred<CamResponse>

    @GET("$STORAGE?GetFileList")
    fun getFileList(): Deferred<MediaListParser>

    @GET("$STORAGE?GetMediaFiles")
    fun getMediaFiles(@Query("Page") page: Int, @Query("Type") type: String): Deferred<MediaFiles>

    /**
     * Sends the same GetNumberOfFiles command as getNumberOfFiles, but Gson reads the reply into
     * MediaFileSize instead.
     */
    @GET("$STORAGE?$NUMBER_OF_FILES")
    fun getMediaFileSize(): Deferred<MediaFileSize>

    @GET("$STORAGE?DeleteFile")
    fun deleteFile(@Query("fid") fid: String): Call<CamResponse>

    @GET("$SETUP?Set")
    fun setting(@QueryMap settings: Map<String, String>): Deferred<CamResponse>

    @GET("$SETUP?PowerOff")
    fun powerOff(): Deferred<CamResponse>

    @GET(SETUP)
    fun getSetupJson(@QueryName name: String): Deferred<ResponseBody>

    @GET("$SETUP?GetMenuJson")
    fun getMenuList(): Deferred<MenuList>

    companion object {
        const val SETUP = "/Setup"
        const val STORAGE = "/Storage"
        const val CAPTURE = "/Capture"
        private const val NUMBER_OF_FILES = "GetNumberOfFiles"

        private var instance: CameraApi? = null

        private fun baseUrl() = "http://${Preferences.getCameraAddress()}"

        // Synchronized so that two first callers cannot each build and store a client.
        @Synchronized
        fun getInstance(): CameraApi {
            // The client is built once and then kept, so it holds the address read at that first
            // call, while getThumbUrl and getDownloadUrl read Preferences on every call.
            return instance ?: Retrofit.Builder()
                .baseUrl(baseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .build()
                .create(CameraApi::class.java)
                .also { instance = it }
        }

        fun isVideo(type: Int) = type == WifiCamera.MEDIA_TYPE_VIDEO

        // time is sent as t, so a different time gives a different URL; fid 5 with the default
        // time ends in /Storage?GetThumb&fid=5&t=0.
        fun getThumbUrl(fid: String, time: Long = 0) = "${baseUrl()}$STORAGE?GetThumb&fid=$fid&t=$time"

        fun getDownloadUrl(fid: String) = "${baseUrl()}$STORAGE?Download&fid=$fid"
    }
}
