/*
 * Base preference: subclasses override onClick, setValue, summary, copy and restore, and report
 * edits through notifyChange, which passes this preference and a restore flag to the listener, if
 * one is set.
 */
package com.renvofen.jlcam.ui.camera.settings.preferences

import unnamed.MLog

open class Preference {
    open var changeEvent: PreferenceChangeEvent? = null

    open var isClickable = false

    /**
     * While true, the subclass click handlers return at once.
     */
    var setting = false

    var key = ""

    open var title = ""

    open var summary: String = ""

    var enable = true

    open val setValue: String
        get() = ""

    open fun onClick(viewDelegate: PreferenceViewDelegate) {
        viewDelegate.updatePreference(this)
    }

    open fun notifyChange(restore: Boolean = false) {
        MLog.d("notifyChange:$changeEvent \uff0c$this")
        changeEvent?.onPreferenceChange(this, restore)
    }

    open fun restore() {}

    open fun copy() {}

    interface PreferenceChangeEvent {
        fun onPreferenceChange(preference: Preference, restore: Boolean)
    }
}
