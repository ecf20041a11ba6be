/*
 * Declares a Retrofit call that streams the body of any given URL, returned as a Deferred.
 */
package com.renvofen.jlcam.camera.download

import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface DownloadApi {
    @Streaming
    @GET
    fun downloadAsync(@Url url: String):Deferred<ResponseBody>
}
