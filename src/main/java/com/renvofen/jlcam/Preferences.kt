package com.renvofen.jlcam

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

@SuppressLint("StaticFieldLeak")
object Preferences {
    private const val NAME = "_Preferences"

    private lateinit var context: Context
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    private fun getSharePreferences(): SharedPreferences {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
    }

    private var defaultSaveToAlbum: Boolean = false

    fun setDefaultSaveToAlbum(value: Boolean) {
        defaultSaveToAlbum = value
        val editor = getSharePreferences().edit()
        editor.putBoolean(::defaultSaveToAlbum.name, value)
        editor.apply()
    }

    fun getDefaultSaveToAlbum(): Boolean {
        return getSharePreferences().getBoolean(::defaultSaveToAlbum.name, false)
    }
}
