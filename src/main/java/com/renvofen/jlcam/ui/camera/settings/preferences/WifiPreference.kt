/*
 * Keeps a WiFi name and password with length limits, opens an editing dialog on click, and undoes
 * URL encoding of both strings. decode() changes ssid and password in place: it first decodes any
 * value containing %25, then decodes it again if a % followed by two digits or uppercase A–F
 * remains, and returns this same instance.
 */
package com.renvofen.jlcam.ui.camera.settings.preferences

import com.renvofen.jlcam.ui.camera.settings.sub.WifiPreferencesDialog
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import kotlin.text.Regex

class WifiPreference(
    var ssid: String,
    var password: String,
    val ssidMinLength: Int,
    val passMinLength: Int,
    val ssidMaxLength: Int = -1,
    val passMaxLength: Int = -1,
    val mac: String = ""
) : Preference() {

    companion object {
        /**
         * Together the lookaheads require at least one uppercase letter, one lowercase letter, one
         * digit and one non-word character, and underscore is outside the allowed set. For
         * example, Ab1! matches, while Ab12 fails the first lookahead.
         */
        val PW_PATTERN = Regex(
            "^" +
                    "(?![A-Za-z0-9]+\$)" +  // 确保不全是字母或数字
                    "(?![a-z0-9\\W]+\$)" +      // 确保不全是小写字母、数字或特殊字符
                    "(?![A-Za-z\\W]+\$)" +     // 确保不全是字母或特殊字符
                    "(?![A-Z0-9\\W]+\$)" +      // 确保不全是大写字母、数字或特殊字符
                    "[a-zA-Z0-9\\W]{4,}" +  // 允许的字符范围及最小长度
                    "\$"
        )
    }

    override fun onClick(viewDelegate: PreferenceViewDelegate) {
        val dialog =
            WifiPreferencesDialog(
                viewDelegate.getView().context,
                this
            )
        dialog.show()
    }

    /**
     * WiFi名和密码有可能URL编码了, 需要解码
     * 规则：最简单的就是验证是否含有"%25"的字样，若有就能确认是直接编码过的字符串。
     * 若没有再使用正则去匹配特定规则，"%"+2位十六进制,就可以认为是经过URL编码过的字符串
     */
    @Throws(UnsupportedEncodingException::class)
    fun decode(): WifiPreference {
        //去掉多余编码
        if (ssid.contains("%25")) {
            // A doubly encoded a%2520b becomes a%20b here, and the scan below then decodes it
            // again to a b.
            ssid = URLDecoder.decode(ssid, "utf-8")
        }
        if (password.contains("%25")) {
            password = URLDecoder.decode(password, "utf-8")
        }
        //出现"%"后跟两位大写十六进制字符即视为已编码
        var flag = false
        for (i in ssid.indices) {
            // The i + 2 bound keeps both following characters in range, and lowercase escapes such
            // as %2f are not detected.
            if (ssid.toCharArray()[i] == '%' && i + 2 < ssid.length) {
                val h = ssid.toCharArray()[i + 1]
                val l = ssid.toCharArray()[i + 2]
                if (h in '0'..'9' || h in 'A'..'F') {
                    if (l in '0'..'9' || l in 'A'..'F') {
                        flag = true
                        break
                    }
                }
            }
        }
        if (flag) {
            ssid = URLDecoder.decode(ssid, "utf-8")
        }
        flag = false
        for (i in password.indices) {
            if (password.toCharArray()[i] == '%' && i + 2 < password.length) {
                val h = password.toCharArray()[i + 1]
                val l = password.toCharArray()[i + 2]
                if (h in '0'..'9' || h in 'A'..'F') {
                    if (l in '0'..'9' || l in 'A'..'F') {
                        flag = true
                        break
                    }
                }
            }
        }
        if (flag) {
            password = URLDecoder.decode(password, "utf-8")
        }
        return this
    }

}
