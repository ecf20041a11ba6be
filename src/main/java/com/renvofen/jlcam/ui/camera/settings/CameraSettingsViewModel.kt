/*
 * Loads the camera's settings as a list of preferences and sends each change the user makes back
 * to the camera, publishing both through LiveData. Construction calls refresh, which switches the
 * camera to setup mode, publishes the fetched preferences and then syncs the clock.
 * preferenceChange marks a preference as busy and routes it by type to one setter. Each setter
 * calls the matching WifiCamera method, reverts the preference if the call fails, and posts a
 * SettingResult. Each setter's completion handler clears the busy flag. If the coroutine ended
 * with an error, the handler also reverts the preference and posts a failed result.
 */
package com.renvofen.jlcam.ui.camera.settings

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.renvofen.jlcam.camera.ResultX
import com.renvofen.jlcam.camera.CameraMode
import com.renvofen.jlcam.camera.WifiCamera
import com.renvofen.jlcam.camera.settings.Menu
import com.renvofen.jlcam.coroutine.LiveCoroutineScope
import com.renvofen.jlcam.ui.camera.settings.preferences.EditValuePreference
import com.renvofen.jlcam.ui.camera.settings.preferences.PeriodPreference
import com.renvofen.jlcam.ui.camera.settings.preferences.Preference
import com.renvofen.jlcam.ui.camera.settings.preferences.TimeLapsePreference
import com.renvofen.jlcam.ui.camera.settings.preferences.WifiPreference

import unnamed.MLog

class CameraSettingsViewModel constructor(owner: LifecycleOwner) :
    LiveCoroutineScope(owner),
    MenuSettingDelegate.MenuSettingDelegateCallback {

    /**
     * Holds Success with the fetched list, or Fail with the error that stopped refresh.
     */
    val menuList: MutableLiveData<ResultX<List<Preference>>> =
        MutableLiveData()

    val settingResult = MutableLiveData<SettingResult>()

    init {
        refresh()
    }

    /**
     * Only logs the properties it receives. The view model's state is not changed.
     */
    override fun onMenuSettingDelegateCallback(
        menu: Menu,
        property: Array<MenuSettingDelegate.Property>
    ) {
        MLog.d("onMenuSettingDelegateCallback：${property.joinToString()}")
    }

    fun refresh() {
        launch {
            // Runs before the fetch. If it throws, getPreferences never runs and the completion
            // handler publishes Fail.
            WifiCamera.setMode(CameraMode.SETUP)
            menuList.value = ResultX.Success(WifiCamera.getPreferences())
            // A failed clock sync leaves the loaded list in place.
            runCatching { WifiCamera.syncTime() }
        }.invokeOnCompletion {
            // A non-null cause can only come from setMode or getPreferences, because syncTime
            // failures are caught above. A list published just before is then replaced by Fail.
            if (it != null) {
                menuList.value = ResultX.Fail(it)
            }
        }

    }

    fun preferenceChange(preference: Preference) {
        // Marks the preference as busy. Every setter clears this flag in its completion handler,
        // whether the call succeeds or fails.
        preference.setting = true
        // Branches are checked in order, so a preference matching more than one type goes to the
        // earliest branch.
        if (preference is PeriodPreference) {
            targetRecordingTimeSet(preference)
        } else if (preference is TimeLapsePreference) {
            timeLapseSet(preference)
        } else if (preference is EditValuePreference) {
            valueSet(preference)
        } else if (preference is WifiPreference) {
            wifiSet(preference)
        } else {
            setting(preference)
        }
    }

    private fun wifiSet(preference: WifiPreference) {
        launch {
            with(WifiCamera.wifiSet(preference.ssid, preference.password)) {
                // Reverts the preference before posting, so observers of settingResult see the
                // value already restored.
                checkNeedRestore(success, preference)
                settingResult.value = SettingResult(success, preference)
            }
        }.invokeOnCompletion {
            // Runs after success as well as failure. The failure steps below run only when the
            // coroutine ended with a throwable.
            preference.setting = false
            if (it != null) {
                checkNeedRestore(false, preference)
                settingResult.value = SettingResult(false, preference)
            }
        }
    }

    private fun valueSet(preference: EditValuePreference) {
        launch {
            with(WifiCamera.valueSet(preference.toggle, preference.value, preference.key)) {
                checkNeedRestore(success, preference)
                settingResult.value = SettingResult(success, preference)
            }
        }.invokeOnCompletion {
            preference.setting = false
            if (it != null) {
                checkNeedRestore(false, preference)
                settingResult.value = SettingResult(false, preference)
            }
        }
    }

    private fun targetRecordingTimeSet(preference: PeriodPreference) {
        launch {
            with(
                WifiCamera.targetRecordingTimeSet(
                    preference.toggle,
                    preference.timeStart.replace(":", ""),
                    preference.timeStop.replace(":", "")
                )
            ) {
                checkNeedRestore(success, preference)
                settingResult.value = SettingResult(success, preference)
            }
        }.invokeOnCompletion {
            preference.setting = false
            if (it != null) {
                checkNeedRestore(false, preference)
                settingResult.value = SettingResult(false, preference)
            }
        }
    }

    private fun timeLapseSet(preference: TimeLapsePreference) {
        launch {
            // The same colon removal applies here, so "00:05" becomes "0005".
            with(WifiCamera.timeLapseSet(preference.position, preference.time.replace(":", ""))) {
                checkNeedRestore(success, preference)
                settingResult.value = SettingResult(success, preference)
            }
        }.invokeOnCompletion {
            preference.setting = false
            if (it != null) {
                checkNeedRestore(false, preference)
                settingResult.value = SettingResult(false, preference)
            }
        }
    }

    private fun setting(preference: Preference) {
        launch {
            // Used for any preference that is not one of the four special types. It sends only the
            // key and setValue.
            with(WifiCamera.setting(preference.key, preference.setValue)) {
                checkNeedRestore(success, preference)
                settingResult.value = SettingResult(success, preference)
            }
        }.invokeOnCompletion {
            preference.setting = false
            if (it != null) {
                checkNeedRestore(false, preference)
                settingResult.value = SettingResult(false, preference)
            }
        }
    }

    // Reverts the preference to its previous value when the change was not applied.
    private fun checkNeedRestore(success: Boolean, preference: Preference) {
        if (!success) {
            preference.restore()
        }
    }

    /**
     * Posted once per attempt that completes normally. A failed call whose success is false also
     * posts it, already reverted.
     */
    data class SettingResult(val success: Boolean, val preference: Preference)
}
