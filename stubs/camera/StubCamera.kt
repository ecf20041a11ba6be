/*
 * Stand-in for the Wi-Fi camera, a device these machines lack: a small HTTP server on this
 * machine that answers the app's commands from state it keeps (mode, SD card, battery, files it
 * makes itself, settings) and serves an MJPEG multipart stream on the stream port.
 * Written from the app's own calls; the tests and the start command run it in-process.
 */
package stubs.camera

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Random
import java.util.concurrent.Executors
import javax.imageio.ImageIO

class StubCamera(private val host: String = "127.0.0.1", private val port: Int = 80, private val streamPort: Int = 8221) {

    class MediaFile(val fid: String, val name: String, val type: Int, val time: Long, val data: ByteArray)

    @Volatile
    var mode = "Storage"
        private set
    var recording = false
        private set
    var poweredOff = false
        private set
    var battery = 3
    /** How many times the app has opened the live stream. */
    @Volatile
    var streamsOpened = 0
        private set
    val files = mutableListOf<MediaFile>()
    val values = LinkedHashMap(DEFAULTS)
    private var nextFid = 1
    private var clock = 1_700_000_000L
    private val gson = Gson()
    private var servers = emptyList<HttpServer>()
    @Volatile
    private var running = false

    fun start(): StubCamera {
        running = true
        servers = listOf(port to ::handle, streamPort to ::stream).map { (p, handler) ->
            HttpServer.create(InetSocketAddress(host, p), 16).apply {
                executor = Executors.newCachedThreadPool()
                createContext("/") { exchange ->
                    try {
                        handler(exchange)
                    } catch (e: IOException) {
                        // the app closed the connection
                    } finally {
                        exchange.close()
                    }
                }
                start()
            }
        }
        return this
    }

    fun stop() {
        running = false
        servers.forEach { it.stop(0) }
    }

    @Synchronized
    fun addPhoto(): MediaFile = add(1, "JPG", jpeg(nextFid))

    @Synchronized
    fun addVideo(): MediaFile = add(2, "AVI", avi(List(3) { jpeg(nextFid * 10 + it) }))

    private fun add(type: Int, ext: String, data: ByteArray): MediaFile {
        val fid = nextFid++
        clock += 60
        return MediaFile(fid.toString(), "%s%04d.%s".format(if (type == 2) "MOVI" else "IMAG", fid, ext), type, clock, data)
            .also { files.add(it) }
    }

    private fun item(f: MediaFile) = mapOf("n" to f.name, "t" to f.type, "fid" to f.fid, "dt" to f.time, "s" to f.data.size)

    private fun ofType(type: String) = files.filter { it.type == if (type == "Video") 2 else 1 }.sortedBy { it.time }

    private fun result(ok: Boolean) = mapOf("Result" to if (ok) 0 else 1)

    @Synchronized
    private fun answer(page: String, command: String, query: Map<String, String>): Any? {
        return when ("$page?$command") {
            "/Setup?SetMode" -> (!poweredOff && query["Mode"] in MODES).also { if (it) mode = query.getValue("Mode") }.let(::result)
            "/Storage?GetSDCardInfo" -> mapOf("TotalSize" to TOTAL_SECTORS, "FreeSize" to TOTAL_SECTORS - files.sumOf { it.data.size } / 512)
            "/Storage?GetNumberOfFiles" -> mapOf("NumberOfFiles" to files.size, "NumberOfJPG" to ofType("Photo").size, "NumberOfAVIS" to ofType("Video").size)
            "/Setup?GetBatteryStatus" -> mapOf("Level" to battery)
            "/Capture?Action" -> capture(query["Value"] == "1")
            "/Storage?GetFileList" -> mapOf("media" to listOf(mapOf("fs" to files.map(::item))))
            "/Storage?GetMediaFiles" -> {
                // Pages count down from the newest files: the highest page, count / 16, is the
                // newest 16, and page 0 holds what is left of the oldest.
                val list = ofType(query["Type"] ?: "").reversed()
                val page = query["Page"]?.toIntOrNull() ?: 0
                val from = ((list.size / PAGE_SIZE - page) * PAGE_SIZE).coerceIn(0, list.size)
                mapOf("page" to page, "number_of_files" to list.size,
                    "fs" to if (page < 0) emptyList() else list.subList(from, minOf(list.size, from + PAGE_SIZE)).map(::item))
            }
            "/Storage?DeleteFile" -> result(files.removeIf { it.fid == query["fid"] })
            "/Setup?Set" -> result(query.isNotEmpty() && query.all { (key, value) -> set(key, value) })
            "/Setup?PowerOff" -> result(true).also { poweredOff = true }
            "/Setup?GetDicJson" -> mapOf("Dic" to DICTIONARY.map { (english, german) -> mapOf("English" to english, "German" to german) })
            "/Setup?GetMenuJson" -> mapOf("Menu Description" to mapOf("Menu" to MENU))
            "/Setup?GetAllSettingsList" -> values
            else -> null
        }
    }

    private fun capture(start: Boolean): Map<String, Int> = when (mode) {
        "VideoCapture" -> if (start != recording) {
            recording = start
            if (!start) addVideo()
            result(true)
        } else result(false)
        "PhotoCapture" -> result(start).also { if (start) addPhoto() }
        else -> result(false)
    }

    private fun set(key: String, value: String): Boolean {
        if (key !in values) return false
        when (key) {
            "Format" -> files.clear()
            "Reset" -> values.putAll(DEFAULTS)
            else -> values[key] = value
        }
        return true
    }

    private fun handle(exchange: HttpExchange) {
        val page = exchange.requestURI.path
        val parts = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.isNotEmpty() }
        val query = parts.drop(1).associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
        val command = parts.firstOrNull() ?: ""
        val body: ByteArray
        val type: String
        when ("$page?$command") {
            "/Setup?GetPreviewFrame" -> { body = jpeg(clock.toInt()); type = "image/jpeg" }
            "/Storage?GetThumb", "/Storage?Download" -> {
                val file = synchronized(this) { files.firstOrNull { it.fid == query["fid"] } }
                if (file == null) return exchange.sendResponseHeaders(404, -1)
                body = if (command == "GetThumb" && file.type == 2) jpeg(file.fid.toInt() * 10) else file.data
                type = if (command == "GetThumb" || file.type == 1) "image/jpeg" else "video/avi"
            }
            else -> {
                val answer = answer(page, command, query) ?: return exchange.sendResponseHeaders(404, -1)
                body = gson.toJson(answer).toByteArray()
                type = "application/json"
            }
        }
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    /** The live view: one JPEG part every 100 ms, each with its Content-length, until the app leaves. */
    private fun stream(exchange: HttpExchange) {
        streamsOpened++
        exchange.responseHeaders.add("Content-Type", "multipart/x-mixed-replace; boundary=frame")
        exchange.sendResponseHeaders(200, 0)
        val out = exchange.responseBody
        var frame = 0
        while (running) {
            val jpeg = jpeg(frame++)
            out.write("--frame\r\nContent-Type: image/jpeg\r\nContent-length: ${jpeg.size}\r\n\r\n".toByteArray())
            out.write(jpeg)
            out.write("\r\n".toByteArray())
            out.flush()
            Thread.sleep(100)
        }
    }

    companion object {
        const val PAGE_SIZE = 16
        private const val TOTAL_SECTORS = 32L * 1024 * 1024 * 1024 / 512
        private val MODES = setOf("Storage", "Setup", "VideoCapture", "PhotoCapture", "Camera")

        val DEFAULTS = mapOf(
            "Mode" to "1", "BeepSound" to "0", "TimeLapseMode" to "2", "TimeLapseHHMMSS" to "000010",
            "PasswordProtectionMode" to "1", "Password" to "1234", "SerialNoEn" to "1", "SerialNoSet" to "AB12",
            "TargetRecordingTime" to "1", "TargetRecordingTimeStartHHMM" to "0800", "TargetRecordingTimeStopHHMM" to "1800",
            "FW Version" to "JL-1.0.4", "ESSID" to "CAMERA-WIFI", "WifiKey" to "Ab1!Ab1!", "MAC" to "AABBCC112233",
            "DateFormat" to "0", "CurrentDate" to "0", "CurrentTime" to "0000", "TimeDateYYMMDDhhmm" to "2601010000",
            "Format" to "0", "Reset" to "0"
        )

        /** English and German captions; a caption's "Caption Trans Idx" is its index here. */
        val DICTIONARY = listOf(
            "Mode" to "Modus", "Photo" to "Foto", "Video" to "Video", "Beep sound" to "Signalton", "On" to "Ein",
            "Off" to "Aus", "Time lapse" to "Zeitraffer", "Normal" to "Normal", "Time-lapse video" to "Zeitraffervideo",
            "Password" to "Passwort", "Serial number" to "Seriennummer", "Format" to "Formatieren",
            "Reset" to "Zurücksetzen", "Target recording time" to "Aufnahmezeitraum", "Start" to "Beginn",
            "Stop" to "Ende", "Firmware version" to "Firmwareversion", "Wi-Fi" to "WLAN",
            "Time and date" to "Uhrzeit und Datum", "Date format" to "Datumsformat",
            "Format:All files on the SD card will be deleted" to "Formatieren:Alle Dateien werden gelöscht",
            "Reset:All settings go back to their defaults" to "Zurücksetzen:Alle Einstellungen werden zurückgesetzt",
            "Enter 4 letters or digits" to "4 Buchstaben oder Ziffern eingeben", "Date" to "Datum", "Time" to "Uhrzeit"
        )

        private fun caption(english: String, more: Map<String, Any> = emptyMap()): Map<String, Any> =
            mapOf("Caption" to english, "Caption Trans Idx" to DICTIONARY.indexOfFirst { it.first == english }) + more

        private fun menu(english: String, cmd: String, items: List<Map<String, Any>> = emptyList(), more: Map<String, Any> = emptyMap()) =
            caption(english, mapOf("get cmd" to cmd, "item" to items) + more)

        private val ON_OFF = listOf(caption("On"), caption("Off"))
        private val DATE_FORMATS = listOf(mapOf("Caption" to "YY/MM/DD"), mapOf("Caption" to "MM/DD/YY"), mapOf("Caption" to "DD/MM/YY"))

        /** One entry of every kind that the app's two menu builders make. */
        val MENU = listOf(
            menu("Mode", "Mode", listOf(caption("Photo"), caption("Video"))),
            menu("Beep sound", "BeepSound", ON_OFF),
            menu("Time lapse", "TimeLapseMode", listOf(
                caption("Normal", mapOf("minHHMMSS" to "000001", "maxHHMMSS" to "000059")),
                caption("Time-lapse video", mapOf("minHHMMSS" to "000100", "maxHHMMSS" to "235959")),
                caption("Off"))),
            menu("Password", "PasswordProtectionMode", listOf(
                caption("On", mapOf("get cmd" to "Password", "Top hint" to caption("Enter 4 letters or digits"))), caption("Off"))),
            menu("Serial number", "SerialNoEn", listOf(
                caption("On", mapOf("get cmd" to "SerialNoSet", "Top hint" to caption("Enter 4 letters or digits"))), caption("Off"))),
            menu("Format", "Format", more = mapOf("Top hint" to caption("Format:All files on the SD card will be deleted"))),
            menu("Reset", "Reset", more = mapOf("Top hint" to caption("Reset:All settings go back to their defaults"))),
            menu("Target recording time", "TargetRecordingTime", listOf(
                caption("On", mapOf("data description 2" to caption("Start", mapOf("get cmd" to "TargetRecordingTimeStartHHMM")),
                    "data description 3" to caption("Stop", mapOf("get cmd" to "TargetRecordingTimeStopHHMM")))),
                caption("Off"))),
            menu("Firmware version", "FW Version"),
            menu("Wi-Fi", "nocmd_wifi_settings", listOf(
                mapOf("Caption" to "SSID", "get cmd" to "ESSID", "min length" to 4, "max length" to 20),
                mapOf("Caption" to "Password", "get cmd" to "WifiKey", "min length" to 8, "max length" to 16))),
            menu("Time and date", "nocmd_time_and_date", listOf(
                mapOf("Caption" to "Date and time", "get cmd" to "TimeDateYYMMDDhhmm"),
                menu("Date format", "DateFormat", DATE_FORMATS))),
            menu("Date", "nocmd", listOf(
                menu("Date format", "DateFormat", DATE_FORMATS, mapOf("ui type" to 0)),
                menu("Date", "CurrentDate", more = mapOf("ui type" to 3)),
                menu("Time", "CurrentTime", more = mapOf("ui type" to 7))))
        )

        /** A JPEG over 5000 bytes (noise keeps it from compressing small), different for each seed. */
        fun jpeg(seed: Int): ByteArray {
            val random = Random(seed.toLong())
            val image = BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB)
            for (y in 0 until 120) for (x in 0 until 160) image.setRGB(x, y, random.nextInt(0xFFFFFF))
            return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
        }

        /** A small MJPEG AVI: the RIFF headers and one "00dc" chunk per JPEG, 10 frames a second. */
        fun avi(frames: List<ByteArray>): ByteArray {
            fun le(vararg ints: Int) = ints.fold(ByteArray(0)) { acc, i -> acc + byteArrayOf(i.toByte(), (i shr 8).toByte(), (i shr 16).toByte(), (i shr 24).toByte()) }
            fun chunk(id: String, data: ByteArray) = id.toByteArray() + le(data.size) + data + ByteArray(data.size % 2)
            fun list(type: String, data: ByteArray) = chunk("LIST", type.toByteArray() + data)
            val avih = chunk("avih", le(100_000, 0, 0, 0, frames.size, 0, 1, 0, 160, 120, 0, 0, 0, 0))
            val strh = chunk("strh", "vidsMJPG".toByteArray() + le(0, 0, 0, 1, 10, 0, frames.size, 0, -1, 0, 0, 0))
            val strf = chunk("strf", le(40, 160, 120) + byteArrayOf(1, 0, 24, 0) + "MJPG".toByteArray() + le(160 * 120 * 3, 0, 0, 0, 0))
            val movi = list("movi", frames.fold(ByteArray(0)) { acc, f -> acc + chunk("00dc", f) })
            return chunk("RIFF", "AVI ".toByteArray() + list("hdrl", avih + list("strl", strh + strf)) + movi)
        }
    }
}
