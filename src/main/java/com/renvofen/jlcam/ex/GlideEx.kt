/*
 * Loads an image into an ImageView with Glide, center-cropped, or clears the view when the URL is
 * null, which drops any earlier request and image. The variants parse the string as a Uri or turn
 * off the fade animation.
 */
package com.renvofen.jlcam.ex

import android.net.Uri
import android.widget.ImageView
import com.renvofen.jlcam.GlideApp

fun ImageView.loadImage(url: String?) {
    url?.apply { GlideApp.with(context).load(this).centerCrop().into(this@loadImage) } ?: GlideApp.with(context).clear(this)
}
fun ImageView.loadImageFromMjpegAvi(url: String?){
    url?.apply { GlideApp.with(context).load(Uri.parse(url)).centerCrop().into(this@loadImageFromMjpegAvi) } ?: GlideApp.with(context).clear(this)
}
fun ImageView.loadImageDontAnimate(url: String?) {
    url?.apply { GlideApp.with(context).load(this).centerCrop().dontAnimate().into(this@loadImageDontAnimate) } ?: GlideApp.with(context).clear(this)
}
