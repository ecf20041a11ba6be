/*
 * Lets the user pick one Entry from a single-choice dialog and stores the picked entry's value,
 * which the summary shows by its name. The current value is snapshotted with copy() as the dialog
 * opens, so restore() can undo the pick.
 */
package com.renvofen.jlcam.ui.camera.settings.preferences

import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import unnamed.MLog

class ListPreference(val entries: Array<Entry>, entryValue:String) : Preference() {

    private var copyEntryValue:String = entryValue

    var entryValue:String = entryValue

    /**
     * Linear scan for the first entry with this value; returns -1 when none matches.
     */
    private fun findIndexOfValue(value:String):Int{
        for (i in entries.indices) {
            if (entries[i].value == value){
                return i
            }
        }
        return -1
    }

    /**
     * Empty when the stored value matches no entry.
     */
    override var summary: String =""
        get() {
            val index = findIndexOfValue(entryValue)
            if (index >=0 ) {
                return entries[index].name
            } else {
                return ""
            }
        }

    override fun restore() {
        super.restore()
        entryValue = copyEntryValue
        notifyChange(true)
    }

    override fun copy() {
        super.copy()
        copyEntryValue = entryValue
    }

    override val setValue: String
        get() = entryValue

    override fun onClick(viewDelegate: PreferenceViewDelegate) {
        if (setting){ //如果正在设置，那么不响应用户操作
            return
        }
        val choices = Array<CharSequence?>(entries.size) {
            entries[it].name
        }
        copy()
        // A -1 index opens the list with no item checked.
        val index = findIndexOfValue(entryValue)
        AlertDialog.Builder(viewDelegate.getView().context)
            .setTitle(title)
            .setNegativeButton(android.R.string.cancel,null)
            .setSingleChoiceItems(choices, index, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface?, i: Int) {
                    this@ListPreference.entryValue = entries[i].value
                    // The base onClick asks the view delegate to refresh this preference before
                    // the change is notified.
                    super@ListPreference.onClick(viewDelegate)
                    MLog.d("kkkkk: ${this@ListPreference}")
                    notifyChange()
                    di?.cancel()
                }
            })
            .show()

    }

}
