/*
 * Promotes itself to the foreground on each start command, then polls SyncEngine once a second and
 * stops itself once the engine reports idle. The coroutine scope runs on the main thread, and
 * onDestroy cancels it, which ends any polling loop still running.
 */
package com.jalritec.sync.photos

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A dataSync foreground service that keeps the process up while photos are copied or uploaded,
 * with a notification saying so. It stops once the engine has nothing running.
 */
class PhotoSyncService : Service() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val manager = getSystemService(NotificationManager::class.java)!!
        // Creating a channel that already exists is allowed, so every start command can repeat it.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Photo sync", NotificationManager.IMPORTANCE_LOW)
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_upload)
            .setContentTitle("Syncing drone photos")
            .setContentText("Copying and uploading photos")
            .setOngoing(true)
            .build()
        // A service started with startForegroundService must make this call promptly, so it comes
        // before any other work.
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        // Each start command launches its own loop. The first one to see the engine idle stops the
        // service for all of them, because stopSelf takes no start id.
        scope.launch {
            while (SyncEngine.isBusy()) delay(1_000)
            stopSelf()
        }
        // If the process is killed, the system does not recreate the service.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val CHANNEL_ID = "photo_sync"
        private const val NOTIFICATION_ID = 4201

        fun start(context: Context) {
            // Any exception from starting the service, such as a refused foreground start, is
            // swallowed, and start returns normally.
            runCatching {
                ContextCompat.startForegroundService(context, Intent(context, PhotoSyncService::class.java))
            }
        }
    }
}
