/*
 * Collects log messages in memory, each followed by a newline and a row of equals signs, and
 * writes them to a fixed file on save.
 */
package com.renvofen.jlcam.ex

import java.io.File

object LogCach {
    private  val buff = StringBuilder()
    fun write(msg:String){ buff.append(msg).append("\n==============================")}
    fun save(){
        // Under 10 buffered characters nothing is written. writeText replaces the file contents,
        // and the buffer is kept.
        if(buff.length>=10){
            File("/sdcard/jl_android_app.log").writeText(buff.toString())
        }
    }
}
