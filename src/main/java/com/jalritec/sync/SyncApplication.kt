package com.jalritec.sync

import android.app.Application
import android.content.Context
import com.jalritec.sync.photos.dji.DjiSdk

/** The app's process: the DJI part is loaded first, then started. */
class SyncApplication : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        DjiSdk.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        DjiSdk.start(this)
    }
}
