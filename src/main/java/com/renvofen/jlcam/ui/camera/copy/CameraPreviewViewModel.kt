/*
 * Runs the Wi-Fi camera preview screen. Each public action launches a coroutine in the owner-bound
 * scope, calls WifiCamera, and posts a ResultX into LiveData for the screen to observe. A
 * camera-reported failure posts Fail with no cause, while an exception or cancellation seen in
 * invokeOnCompletion posts Fail with the throwable. Starting or stopping a recording also starts
 * or stops a lazily built count timer.
 */
package com.renvofen.jlcam.ui.camera.copy

import androidx.lifecycle.GenericLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.renvofen.jlcam.camera.CamResponse
import com.renvofen.jlcam.camera.CameraMode
import com.renvofen.jlcam.camera.CountCallback
import com.renvofen.jlcam.camera.CountTimerWrapper
import com.renvofen.jlcam.camera.ResultX
import com.renvofen.jlcam.camera.WifiCamera
import com.renvofen.jlcam.coroutine.LiveCoroutineScope

import kotlin.LazyThreadSafetyMode

class CameraPreviewViewModel(owner: LifecycleOwner) : LiveCoroutineScope(owner) {
    data class ActionEvent(
        val mode: String,
        val start: Boolean = false,
        val response: CamResponse? = null
    )

    val actionButtonDisplayEvent = MutableLiveData<Boolean>()
    val actionEvent = MutableLiveData<ResultX<ActionEvent>>()
    val modeChangeEvent = MutableLiveData<ResultX<String>>()

    var recTimerResult: ((Int) -> Unit)? = null

    /**
     * The lazy block reads recTimerResult only once, on first use, so the callback must be set
     * before the first recording succeeds. Setting it later never reaches the timer. NONE skips
     * locking.
     */
    private val recTimer by lazy(LazyThreadSafetyMode.NONE) {
        CountTimerWrapper().also {
            it.countCallback = recTimerResult?.let { cb ->
                CountCallback(cb)
            }
        }
    }

    init {
        val observeEvent = Lifecycle.Event.ON_RESUME
        // Checks the preview on every resume; the observer removes itself once the owner is destroyed.
        owner.lifecycle.addObserver(object : GenericLifecycleObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                // Removing the observer on destroy keeps it from outliving the owner. ON_DESTROY
                // never equals ON_RESUME, so no check runs after removal.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.lifecycle.removeObserver(this)
                }
                if (event == observeEvent) {
                    checkPreviewEnable()
                }
            }
        })
    }

    fun getVideoUrl(): String {
        return WifiCamera.getVideoStreamUrl()
    }

    private fun checkPreviewEnable() {
        launch {
            WifiCamera.checkPreviewEnable()
        }
    }

    fun changeMode(mode: String) {
        launch {
            modeChangeEvent.value = if (WifiCamera.setMode(mode).success) {
                // The switch stopped the stream; the refresh event starts it again.
                WifiCamera.streamRefreshEvent.value = getVideoUrl()
                ResultX.Success(mode)
            } else {
                ResultX.Fail(null)
            }
        }.invokeOnCompletion {
            // A non-null cause means the coroutine threw or was cancelled before posting. A normal
            // finish has already set the value.
            if (it != null) {
                modeChangeEvent.value = ResultX.Fail(it)
            }
        }
    }

    fun record(start: Boolean) {
        launch {
            val resp = WifiCamera.record(start)
            if (resp.success) {
                if (start) {
                    recTimer.startCount()
                } else {
                    recTimer.stopCount()
                }
                // The start flag lets observers tell a recording start from a stop in the same
                // VIDEO event.
                actionEvent.value = ResultX.Success(ActionEvent(CameraMode.VIDEO, start, resp))
            } else {
                actionEvent.value = ResultX.Fail()
            }
        }.invokeOnCompletion {
            if (it != null) {
                actionEvent.value = ResultX.Fail(it)
                // After an exception the recording state is unknown, so a timer left running by an
                // earlier start is stopped. This also builds the timer if it did not exist yet.
                recTimer.stopCount()
            }
        }
    }

    fun capture() {
        launch {
            val resp = WifiCamera.photo()
            if (resp.success) {
                // A photo has no start or stop, so the flag is always false.
                actionEvent.value = ResultX.Success(ActionEvent(CameraMode.PHOTO, false, resp))
            } else {
                actionEvent.value = ResultX.Fail()
            }
        }.invokeOnCompletion {
            if (it != null) {
                actionEvent.value = ResultX.Fail(it)
            }
        }
    }
}
