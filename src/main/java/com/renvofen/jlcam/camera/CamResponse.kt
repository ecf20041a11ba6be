/*
 * Base class for camera replies, where a Result of zero means success.
 */
package com.renvofen.jlcam.camera

import com.google.gson.annotations.SerializedName

open class CamResponse(defaultStatus: Int = -1) {
    @SerializedName(value = "Result")
    val statusCode: Int = defaultStatus * -1

    val success: Boolean get() = statusCode == 0

    companion object {
        val EMPTY = CamResponse()
    }
}
