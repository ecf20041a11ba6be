/*
 * Builds delete-confirmation text: above one file the plural string gets the count, otherwise the
 * singular string is used.
 */
package com.renvofen.jlcam.ui

import android.content.Context

import com.renvofen.jlcam.R

fun getFileDeleteTips(context: Context, count: Int): String {
    return if(count > 1) {
        context.getString(R.string.delete_files_tips, count.toString())
    } else {
        context.getString(R.string.delete_file_tips)
    }
}
