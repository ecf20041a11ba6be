package com.renvofen.jlcam.app

import com.renvofen.jlcam.Preferences

/** The app as every test runs it (Robolectric takes the Test-prefixed class): the camera is on this machine. */
class TestAppContext : AppContext() {
    override fun onCreate() {
        super.onCreate()
        Preferences.setCameraAddress("127.0.0.1")
    }
}
