/*
 * Opens the player's input stream for a URL, and may return null.
 */
package m.mifan.mjpegplayer.mjpeg

import java.io.IOException
import java.io.InputStream

interface InStreamDelegate {
    @Throws(IOException::class)
    fun getStream(url: String): InputStream?
}
