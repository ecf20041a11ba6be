/*
 * Wraps ViewPager so that setting scrollEnable to false turns off touch paging, while pages can
 * still be changed from code.
 */
package com.renvofen.jlcam.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class XViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    var scrollEnable = true

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if (scrollEnable)
            super.onTouchEvent(ev)
        else
            false
    }

    /**
     * Declining to intercept leaves touches to the child views rather than letting the pager start
     * a drag.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (scrollEnable)
            super.onInterceptTouchEvent(ev)
        else
            false
    }
}
