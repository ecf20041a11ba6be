/*
 * Prints log messages to standard output in debug builds only, splitting them at newlines,
 * prefixing each line with a marker and wrapping overlong lines.
 */
package unnamed

import com.renvofen.jlcam.BuildConfig

object MLog {

    private const val PRETEXT = "=======>>>"
    private const val LINE_MAX_LENGTH = 200

    fun d(any: Any?) {
        if (BuildConfig.DEBUG) {
            log(any)
        }
    }


    private fun log(any: Any?) {
        // A null argument skips the split and reaches the elvis branch, which prints the marker
        // followed by "null".
        any?.toString()?.split("\n")?.forEach {
            if (it.length > LINE_MAX_LENGTH) {
                // wrap long lines so the console does not truncate them
                var mString = StringBuilder()
                var i = 0
                for (c in it) {
                    mString.append(c)
                    // The break comes after index 200, so the first chunk holds 201 characters and
                    // later chunks hold 200.
                    if (i != 0 && i % LINE_MAX_LENGTH == 0)
                        mString.append("\n")
                    i++
                }
                println(PRETEXT + mString)
            } else
                println(PRETEXT + it)
        } ?: println(PRETEXT + any)
    }
}
