/*
 * Sets a fixed setup order for fragments. onCreateView inflates the layout id from layout()
 * without attaching it to the container, then onViewCreated calls onViewInit, so subclasses can
 * find their views there.
 */
package com.renvofen.jlcam.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

/**
 * Inflates layout() and runs onViewInit() once the view exists.
 */
abstract class BaseFragment : Fragment() {

    abstract fun layout(): Int

    open fun onViewInit() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layout(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewInit()
    }
}
