package com.renvofen.jlcam.camera

import com.google.gson.annotations.SerializedName

open class CamResponse(defaultStatus: Int = -1) {
    @SerializedName(value = "Result")
    private val statusCode: Int = defaultStatus * -1
    fun getStatusCode(): Int = statusCode

    fun getSuccess(): Boolean = statusCode == 0

    companion object {
        val EMPTY = CamResponse()
    }
}
