package com.renvofen.jlcam.ex

object Time {
    fun formatTime(se:Int):String{
        val h = se/3600
        val m = se%3600/60
        val s = se%60
        // Formats as mm:ss, with hours in front from one hour on; 125 seconds gives "02:05",
        // 3725 gives "01:02:05".
        return if (h > 0) "%02d:%02d:%02d".format(h,m,s) else "%02d:%02d".format(m,s)
    }
}
