package com.renvofen.jlcam.ex

object Time {
    fun formatTime(se:Int):String{
        val h = se/3600
        val m = se%3600/60
        val s = se%60
        // Formats as mm:ss; 125 seconds gives "02:05".
        return "%02d:%02d".format(m,s)
    }
}
