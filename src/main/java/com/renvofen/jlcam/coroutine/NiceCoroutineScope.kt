/*
 * Builds a coroutine scope from a given dispatcher, one supervisor job and an exception handler.
 * Uncaught failures are printed and passed to the overridable onError hook, and cancelJob stops
 * every coroutine launched in the scope.
 */
package com.renvofen.jlcam.coroutine

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

open class NiceCoroutineScope(private val dispatcher: CoroutineDispatcher) : CoroutineScope {
    /**
     * As a supervisor job, one failing child does not cancel its siblings; once cancelled,
     * coroutines launched later are cancelled at once.
     */
    private val job: Job = SupervisorJob()
    private val errorHandler = CoroutineExceptionHandler { _, exception ->
        println("WifiCamera > errorHandler:$exception")
        onError(exception)
    }

    override val coroutineContext: CoroutineContext get() = dispatcher + job + errorHandler

    fun cancelJob() {
        job.cancel()
    }

    protected open fun onError(throwable: Throwable) {
    }
}
