/*
 * Customizes the app's generated Glide setup. Uri models can be decoded into a Bitmap by
 * MjpegAviDecoder, and GlideUrl loads go through an OkHttp client that runs one request at a time.
 */
package com.renvofen.jlcam

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule

import java.io.InputStream

import okhttp3.OkHttpClient

@GlideModule
class GlideAppX : AppGlideModule() {
    override fun registerComponents(
        context: Context,
        glide: Glide,
        registry: Registry
    ) {
        // Appended, so this decoder ranks after any decoder already registered for Uri in the
        // Bitmap bucket.
        registry.append("Bitmap", Uri::class.java, Bitmap::class.java, MjpegAviDecoder(glide.bitmapPool))
        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(getOkHttpClient()))
        super.registerComponents(context, glide, registry)
    }

    private fun getOkHttpClient(): OkHttpClient {
        val client = OkHttpClient()
        // Caps the dispatcher at one concurrent asynchronous call, so image downloads queue one
        // behind another.
        client.dispatcher().maxRequests = 1
        return client
    }
}
