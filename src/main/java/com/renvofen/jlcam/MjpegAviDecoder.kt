/*
 * Turns a file Uri into one Bitmap for Glide. It reads the frame bytes that MjpegInputStream's
 * getFrame(true) returns, decodes them with BitmapFactory and wraps the result in a pooled
 * BitmapResource.
 */
package com.renvofen.jlcam

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapResource

import java.io.File
import java.io.FileInputStream

import m.mifan.rtspclient.mjpeg.MjpegInputStream

class MjpegAviDecoder(private val bitmapPool: BitmapPool) : ResourceDecoder<Uri, Bitmap> {
    override fun handles(source: Uri, options: Options): Boolean {
        // Accepts every Uri, so Glide never passes over this decoder for a Uri source.
        return true
    }

    override fun decode(source: Uri, width: Int, height: Int, options: Options): Resource<Bitmap>? {
        // Only the Uri's path is used, so the source must name a local file; FileInputStream
        // throws if the file is missing.
        val file = File(source.path)
        val stream = FileInputStream(file)
        val decoder = MjpegInputStream(stream)
        val nopts = BitmapFactory.Options()
        nopts.outHeight = width
        nopts.outHeight = height
        val frame = try {
            decoder.getFrame(true)
        } catch (e: Exception) {
            // Releases the reader before rethrowing, so a failed frame read still closes it.
            decoder.release()
            throw e
        }
        // decodeByteArray yields null for bytes it cannot decode, and BitmapResource.obtain then
        // returns null.
        val bitmap = BitmapFactory.decodeByteArray(frame, 0, frame.size, nopts)
        decoder.release()
        return BitmapResource.obtain(bitmap, bitmapPool)
    }
}
