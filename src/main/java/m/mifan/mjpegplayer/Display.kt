package m.mifan.mjpegplayer

import android.graphics.Bitmap
import android.view.Surface

class Display {

    companion object {
        /**
         * Set before loading and cleared if the library cannot be loaded; each public method
         * returns without a native call while it is false.
         */
        private var jniLoad = false

        init {
            jniLoad = true
            try {
                System.loadLibrary("display")
            } catch (e: Throwable) {
                e.printStackTrace()
                jniLoad = false
            }
        }

    }

    fun setSurface(surface: Surface) {
        if (!jniLoad){
            return
        }
        setSurfaceFromJNI(surface)
    }

    fun drawBitmap(bitmap: Bitmap) {
        if (!jniLoad){
            return
        }
        drawBitmapFromJNI(bitmap)
    }

    fun releaseSurface() {
        if (!jniLoad){
            return
        }
        releaseSurfaceFromJNI()
    }

    private external fun setSurfaceFromJNI(surface: Surface): Boolean
    private external fun drawBitmapFromJNI(bitmap: Bitmap): Int
    private external fun releaseSurfaceFromJNI()

}
