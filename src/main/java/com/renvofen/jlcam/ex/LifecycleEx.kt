/*
 * Runs a callback on lifecycle events by adding an observer that removes itself on ON_DESTROY, so
 * the observer never outlives its owner.
 */
package com.renvofen.jlcam.ex

import androidx.lifecycle.GenericLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/**
 * A null observeEvent passes every event to block.
 */
inline fun LifecycleOwner.observe(observeEvent: Lifecycle.Event?, crossinline block: (Lifecycle.Event) -> Unit) {
    lifecycle.addObserver(object : GenericLifecycleObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            // Removal comes before the call to block, so block still receives ON_DESTROY but gets
            // nothing after it.
            if (event == Lifecycle.Event.ON_DESTROY) source.lifecycle.removeObserver(this)
            if (observeEvent == null || event == observeEvent) block(event)
        }
    })
}


inline fun LifecycleOwner.observeDestroy(crossinline block: () -> Unit) {
    val observeEvent = Lifecycle.Event.ON_DESTROY
    lifecycle.addObserver(object : GenericLifecycleObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_DESTROY) source.lifecycle.removeObserver(this)
            // observeEvent is always ON_DESTROY here, so block runs once, when the owner is
            // destroyed.
            if (observeEvent == null || event == observeEvent) block()
        }
    })
}
