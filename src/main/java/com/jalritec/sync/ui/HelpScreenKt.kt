@file:JvmName("HelpScreenKt")

package com.jalritec.sync.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.jalritec.sync.data.model.User
import com.jalritec.sync.network.RetrofitInstance
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Fetches the user profile and publishes it on the main thread.
private suspend fun loadUser(context: Context, user: MutableState<User?>) {
    // A failed response or an empty body leaves the current user value unchanged.
    val response = RetrofitInstance.getAuthenticatedApiService(context).getUserProfile()
    if (response.isSuccessful && response.body() != null) {
        withContext(Dispatchers.Main) { user.value = response.body() }
    }
}
