/*
 * Supplies player streams through HttpProtocol with a fixed 5000-millisecond connect timeout.
 */
package m.mifan.mjpegplayer.mjpeg

import java.io.InputStream

import m.mifan.rtspclient.mjpeg.HttpProtocol

class DefaultInStreamDelegate : InStreamDelegate{
    override fun getStream(url: String): InputStream {
        return HttpProtocol().openInputStream(url, 5000)
    }
}
