/*
 * Base bottom sheet for a single settings editor. A subclass supplies the content layout and the
 * value to return, and this class adds the title bar, the close and done buttons, and optional
 * full-height sizing. onCreate inflates the subclass layout into the content container before
 * calling super, then wires the buttons. The done button passes getResult() to the registered
 * callback together with the dialog, and the callback must dismiss it because nothing here
 * dismisses on done.
 */
package com.renvofen.jlcam.ui.camera.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renvofen.jlcam.R

abstract class BottomSettingsDialog<T>(context: Context) :
    BottomSheetDialog(context, R.style.BottomSheetDialogStyle) {

    private var doneClickEvent: ((bottomSettingsDialog: BottomSettingsDialog<*>, T) -> Unit)? =
        null
    protected val FULL_LAYOUT_HALF = 1
    protected val FULL_LAYOUT_ALL = 2
    /**
     * Read only when the dialog is created; after that, setTitleByInternal changes the visible
     * title.
     */
    protected var _title = ""

    abstract fun contentLayout(): Int

    abstract fun getResult(): T

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_bottom_settings)
        val contentLayout = contentLayout()
        // -1 is rejected with IllegalArgumentException; any other value is passed to the inflater
        // unchanged.
        if (contentLayout != -1) {
            LayoutInflater.from(context).inflate(
                contentLayout, findViewById<LinearLayout>(R.id.contentView), true
            )
        } else {
            throw IllegalArgumentException("contentLayout 不可用")
        }
        super.onCreate(savedInstanceState)
        // Close goes through onBackPressed, so a subclass overriding back handling also changes
        // what the close button does.
        findViewById<ImageButton>(R.id.closeButton).setOnClickListener { onBackPressed() }
        findViewById<ImageButton>(R.id.doneButton).setOnClickListener { doneButtonClickEvent() }
        findViewById<TextView>(R.id.titleView).text = _title
        val fullLayout = fullLayout()
        // Any non-zero value stretches the sheet; only FULL_LAYOUT_ALL also expands it
        if (fullLayout != 0) {
            when (fullLayout) {
                FULL_LAYOUT_ALL -> layoutMax()
                else -> layoutHalf()
            }
        }

    }

    /**
     * Subclasses return FULL_LAYOUT_HALF or FULL_LAYOUT_ALL to enlarge the sheet; 0 keeps its
     * default height.
     */
    protected open fun fullLayout(): Int = 0

    private fun layoutMax() {
        findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.apply {
            val layoutParams = layoutParams
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
            this.layoutParams = layoutParams
            // Besides the full height, this opens the sheet fully expanded instead of at its peek
            // height.
            BottomSheetBehavior.from(this).state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun layoutHalf() {
        findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.let {
            val layoutParams = it.layoutParams
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
            it.layoutParams = layoutParams
        }
    }

    fun setDoneButtonClickEvent(event: (bottomSettingsDialog: BottomSettingsDialog<*>, T) -> Unit): BottomSettingsDialog<*> {
        this.doneClickEvent = event
        return this
    }

    protected fun hideDoneButton() {
        findViewById<ImageButton>(R.id.doneButton)?.let {
            // INVISIBLE keeps the button's space, so the title bar does not shift.
            it.visibility = View.INVISIBLE
        }
    }

    protected open fun setTitleByInternal(title: String) {
        findViewById<TextView>(R.id.titleView).text = title
    }

    fun setTitle(title: String): BottomSettingsDialog<*> {
        _title = title
        return this
    }

    open fun doneButtonClickEvent() {
        doneClickEvent?.invoke(this, getResult())
    }
}
