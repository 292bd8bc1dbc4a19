package com.jalritec.sync.data.model

/**
 * Body of mobile-login: the credentials the login screen takes.
 */
data class LoginRequest(
    val email: String,
    val password: String
)
