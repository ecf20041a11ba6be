/*
 * Feeds byte arrays built in memory to MjpegInputStream and checks which frames getFrame returns
 * and when it throws. jpeg builds a frame from start and end markers around filler bytes. part
 * wraps a frame in a multipart section whose Content-length may differ from the real size. stream
 * joins the parts into one input. A frame must come back byte for byte, and the end of input must
 * surface as EOFException.
 */
package com.renvofen.jlcam

import m.mifan.rtspclient.mjpeg.MjpegInputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import stubs.camera.StubCamera
import java.io.ByteArrayInputStream
import java.io.EOFException
import java.io.IOException

class FrameReadingTest {
    /**
     * jpeg(1) is 40 bytes: 2 marker bytes, 36 filler bytes of value 1, then 2 marker bytes;
     * jpeg(2, 80) has 76 filler bytes.
     */
    private fun jpeg(fill: Int, size: Int = 40) = byteArrayOf(0xFF.toByte(), 0xD8.toByte()) + ByteArray(size - 4) { fill.toByte() } + byteArrayOf(0xFF.toByte(), 0xD9.toByte())

    private fun part(frame: ByteArray, length: Int = frame.size) =
        "--frame\r\nContent-Type: image/jpeg\r\nContent-length: $length\r\n\r\n".toByteArray() + frame + "\r\n".toByteArray()

    private fun stream(vararg bytes: ByteArray) = MjpegInputStream(ByteArrayInputStream(bytes.fold(ByteArray(0)) { a, b -> a + b }))

    /**
     * Passes only when block throws EOFException; any other exception propagates, and a normal
     * return fails.
     */
    private fun assertEnds(block: () -> Unit) {
        try {
            block()
            throw AssertionError("no end of stream")
        } catch (e: EOFException) {
        }
    }

    @Test
    fun multipartFramesAreReadOneAfterAnotherUntilTheStreamEnds() {
        val first = jpeg(1)
        val second = jpeg(2, 80)
        val frames = stream(part(first), part(second))
        assertArrayEquals(first, frames.getFrame())
        assertArrayEquals(second, frames.getFrame())
        assertEnds { frames.getFrame() }
    }

    @Test
    fun aShortOrUnannouncedFrameIsNotTakenForAWholeOne() {
        // An announced length of 100 for a 40-byte frame runs past the input, which must end the
        // stream rather than return part of a frame.
        assertEnds { stream(part(jpeg(1), length = 100)).getFrame() }
        val unannounced = "--frame\r\n\r\n".toByteArray() + jpeg(3)
        // A part with no Content-length header, and input with no markers at all, must throw
        // IOException rather than return a frame.
        assertThrows(IOException::class.java) { stream(unannounced).getFrame() }
        assertThrows(IOException::class.java) { stream(ByteArray(200)).getFrame() }
    }

    @Test
    fun aFrameStartAfterAStrayByteIsStillFound() {
        val frame = jpeg(1)
        // The announced length counts only the frame, so the extra leading byte must be skipped
        // while searching for the start marker.
        assertArrayEquals(frame, stream(part(byteArrayOf(0xFF.toByte()) + frame, length = frame.size)).getFrame())
    }

    @Test
    fun aviFramesAreFoundByTheirMarkersAndTheFileEnds() {
        val frames = listOf(StubCamera.jpeg(1), StubCamera.jpeg(2))
        val avi = stream(StubCamera.avi(frames))
        assertArrayEquals(frames[0], avi.getFrame(true))
        assertArrayEquals(frames[1], avi.getFrame(true))
        assertEnds { avi.getFrame(true) }
    }
}
