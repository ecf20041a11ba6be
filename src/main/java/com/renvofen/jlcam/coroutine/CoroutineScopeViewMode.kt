/*
 * Gives view models a coroutine scope on the main dispatcher whose coroutines are all cancelled
 * when the view model is cleared.
 */
package com.renvofen.jlcam.coroutine

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.Dispatchers

open class CoroutineScopeViewMode : ViewModel() {
    protected val scope = NiceCoroutineScope(Dispatchers.Main)


    override fun onCleared() {
        super.onCleared()
        scope.cancelJob()
    }
}
