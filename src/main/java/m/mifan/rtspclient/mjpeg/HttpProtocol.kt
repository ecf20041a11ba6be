/*
 * Opens the response stream for a URL, with timeOut applied only to connecting; on any failure the
 * connection is disconnected and the exception is rethrown.
 */
package m.mifan.rtspclient.mjpeg

import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class HttpProtocol {

    fun openInputStream(url: String, timeOut: Int): InputStream {
        var conn: HttpURLConnection? = null
        try {
            conn = URL(url).openConnection() as HttpURLConnection
            conn.connectTimeout = timeOut
            return conn.inputStream
        } catch (e: Exception) {
            conn?.disconnect()
            throw e
        }
    }

}
