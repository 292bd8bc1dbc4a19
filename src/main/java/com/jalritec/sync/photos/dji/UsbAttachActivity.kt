package com.jalritec.sync.photos.dji

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.jalritec.sync.MainActivity

/**
 * Opened when a USB accessory is attached. If this activity is the root of its
 * task, MainActivity is started in a new task; the activity then finishes.
 */
class UsbAttachActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only when nothing sits beneath this activity in its task; otherwise finishing just
        // reveals the existing screen, so no second MainActivity starts.
        if (isTaskRoot) {
            startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        finish()
    }
}
