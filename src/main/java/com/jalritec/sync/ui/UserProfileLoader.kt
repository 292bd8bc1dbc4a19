package com.jalritec.sync.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.jalritec.sync.data.model.User
import com.jalritec.sync.network.RetrofitInstance

/** Fetch the signed-in user's profile and put it into the screen state when one comes back. */
suspend fun loadUserProfile(context: Context, userState: MutableState<User?>) {
    val api = RetrofitInstance.getAuthenticatedApiService(context)
    val response = api.getUserProfile()
    val profile = response.body()
    // Retrofit returns a null body for an error response, so a failed fetch leaves the previous
    // user in place.
    profile?.let { userState.value = it }
}
