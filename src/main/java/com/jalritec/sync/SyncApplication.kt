/*
 * Prepares the process once, before any activity or service of the app runs.
 */
package com.jalritec.sync

import android.app.Application
import android.content.Context
import com.jalritec.sync.photos.dji.DjiSdk
import com.jalritec.sync.upload.UploadedFilesTracker
import com.jalritec.sync.upload.WorkManagerScheduler

/**
 * The app's process: the DJI part is loaded first, then started; the background log upload is
 * scheduled when it is switched on, and the upload history is tidied.
 */
class SyncApplication : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // attachBaseContext runs before onCreate, so the DJI start call below always finds this
        // install done.
        DjiSdk.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        DjiSdk.start(this)
        WorkManagerScheduler.schedulePeriodicUpload(this)
        UploadedFilesTracker(this).runPeriodicCleanupIfNeeded()
    }
}
