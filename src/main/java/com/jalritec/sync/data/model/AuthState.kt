/*
 * Represents login progress as idle, loading, success carrying a LoginResponse, or an error
 * message.
 */
package com.jalritec.sync.data.model

sealed class AuthState {
    object Idle : AuthState()
    object Loading : AuthState()
    data class Success(val response: LoginResponse) : AuthState()
    data class Error(val message: String) : AuthState()
}
