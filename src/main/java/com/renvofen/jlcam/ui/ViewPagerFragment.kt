/*
 * Delays a fragment's one-time setup until it both has a view and is visible in the pager.
 * Whichever of the two callbacks completes that pair calls onViewInit, and firstInit keeps it from
 * running again.
 */
package com.renvofen.jlcam.ui

import android.os.Bundle
import android.view.View

abstract class ViewPagerFragment: BaseFragment() {

    protected var isVisibleToUser = false
    protected var firstInit = true

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        callViewInit()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        callViewInit()
    }

    private fun callViewInit() {
        if(view != null && firstInit && isVisibleToUser) {
            firstInit = false
            onViewInit()
        }
    }
}
