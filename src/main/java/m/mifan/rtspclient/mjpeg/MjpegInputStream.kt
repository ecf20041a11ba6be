package m.mifan.rtspclient.mjpeg

import com.renvofen.jlcam.MjpegFrameParser

import java.io.EOFException
import java.io.InputStream

import m.mifan.mjpegplayer.mjpeg.ByteArrayBuffer

/**
 * Reads JPEG frames: from the camera's multipart stream by each part's Content-length, or, for an
 * MJPEG AVI file, from each start-of-image marker to its end-of-image marker.
 */
class MjpegInputStream(private val inStream: InputStream) {
    private val parser = MjpegFrameParser(inStream)
    private val buffer = ByteArrayBuffer(64 * 1024)

    fun getFrame(avi: Boolean = false): ByteArray {
        return if (avi) readMarkedFrame() else parser.readFrame()
    }

    private fun readMarkedFrame(): ByteArray {
        buffer.reset()
        var last = 0
        while (true) {
            val b = inStream.read()
            if (b < 0) throw EOFException()
            if (buffer.size() == 0) {
                if (last == 0xFF && b == 0xD8) {
                    buffer.write(0xFF)
                    buffer.write(b)
                }
            } else {
                buffer.write(b)
                if (last == 0xFF && b == 0xD9) return buffer.toByteArray()
            }
            last = b
        }
    }

    fun release() {
        parser.release()
    }
}
