/*
 * Splits a multipart MJPEG byte stream into JPEG frames. getFrameSize peeks ahead for the JPEG
 * start marker, reads the header text in front of it and takes its Content-length value. readBytes
 * then reads exactly that many bytes from the marker on. readFrame is the entry point, and each
 * call consumes one header and one frame.
 */
package com.renvofen.jlcam

import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.EOFException
import java.io.IOException
import java.io.InputStream

class MjpegFrameParser(inStream: InputStream) {
    private val stream = DataInputStream(inStream)
    /**
     * The header and marker must fit within this many bytes; it also bounds the mark, so reset can
     * return to the header's start.
     */
    private val MAX_SIZE = 100
    private val CONTENT = "Content-length:"
    private val JPG_SMARK = byteArrayOf(0xFF.toByte(), 0xD8.toByte())
    private val JPG_EMARK = byteArrayOf(0xFF.toByte(), 0xD9.toByte())
    fun release() {
        try {
            stream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Reads the header in front of the JPEG start marker and returns the announced frame size. */
    private fun getFrameSize(): Int {
        var index = 0
        var markEnd = 0
        stream.mark(MAX_SIZE)
        for (position in 0 until MAX_SIZE) {
            val b = stream.readByte()
            if (b == JPG_SMARK[index]) {
                index++
                if (index == 2) {
                    // Position of the 0xD8 byte. Example: 0xFF at 40 and 0xD8 at 41 give markEnd
                    // 41 and a 40-byte header, which leaves the stream at the marker for
                    // readBytes.
                    markEnd = position
                    break
                }
            } else {
                // A repeated 0xFF may still begin the marker.
                index = if (b == JPG_SMARK[0]) 1 else 0
            }
        }
        stream.reset()
        // 0 means no marker was found. A marker at positions 0 and 1 gives markEnd 1, an empty
        // header and size 0, which readFrame rejects.
        if (markEnd == 0) {
            throw IOException("No frame start within $MAX_SIZE bytes")
        }
        val data = ByteArray(markEnd - 1)
        stream.readFully(data)
        return parseFrameSize(data)
    }

    fun readFrame(): ByteArray {
        val size = getFrameSize()
        if (size <= 0) {
            throw IOException("Invalid frame size: $size")
        }
        val data = readBytes(size)
        println("size:$size , data:${data.size}")
        return data
    }

    private fun readBytes(size: Int): ByteArray {
        val buffer = ByteArray(8192)
        val out = ByteArrayOutputStream(minOf(size, buffer.size))
        var remaining = size
        while (remaining > 0) {
            // read may return fewer bytes than asked, so the loop repeats until size bytes are
            // gathered; a stream end before that throws.
            val n = stream.read(buffer, 0, minOf(buffer.size, remaining))
            if (n < 0) {
                throw EOFException()
            }
            out.write(buffer, 0, n)
            remaining -= n
        }
        return out.toByteArray()
    }

    private fun parseFrameSize(data: ByteArray): Int {
        for (line in data.toString(Charsets.UTF_8).split("\n")) {
            if (line.startsWith(CONTENT)) {
                // Takes the text after the last colon, trimmed, so "Content-length: 5120\r" gives
                // 5120 and a non-number gives 0; the key match is case-sensitive.
                return line.substringAfterLast(":").trim().toIntOrNull() ?: 0
            }
        }
        return 0
    }
}
