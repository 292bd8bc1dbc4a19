package com.jalritec.sync.ui

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Read the controller storage figures from the app's files directory off the main thread. */
internal suspend fun loadControllerStorage(context: Context): ControllerStorage =
    withContext(Dispatchers.IO) { readStorage(context.filesDir) }
