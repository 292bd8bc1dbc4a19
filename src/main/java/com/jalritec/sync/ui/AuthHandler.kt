package com.jalritec.sync.ui

import android.content.Context
import com.jalritec.sync.data.model.User
import com.jalritec.sync.network.RetrofitInstance
import kotlinx.coroutines.runBlocking

/** The signed-in account as the backend has it. */
class AuthHandler(private val context: Context) {

    /** The signed-in user, or null when it can't be had. Blocks: read it off the main thread. */
    val currentUser: User?
        get() = runBlocking { RetrofitInstance.getAuthenticatedApiService(context).getUserProfile().body() }
}
