package com.renvofen.jlcam.coroutine

import androidx.lifecycle.LifecycleOwner
import com.renvofen.jlcam.ex.observeDestroy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Runs its coroutines on the main thread and cancels them when the owner is destroyed.
 */
open class LiveCoroutineScope(owner: LifecycleOwner) : NiceCoroutineScope(Dispatchers.Main) {
    protected val scope: CoroutineScope get() = this

    init {
        owner.observeDestroy { cancelJob() }
    }

    fun launch(block: suspend CoroutineScope.() -> Unit): Job {
        return scope.launch(block = block)
    }
}
