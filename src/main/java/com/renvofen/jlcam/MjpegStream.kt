package com.renvofen.jlcam

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.InputStream

/**
 * Decodes the frames that MjpegFrameParser reads from the camera's multipart stream.
 */
class MjpegStream(inStream: InputStream) {
    private val parser = MjpegFrameParser(inStream)

    fun readMjpegFrame(): Bitmap? {
        val frame = parser.readFrame()
        return BitmapFactory.decodeByteArray(frame, 0, frame.size)
    }
}
