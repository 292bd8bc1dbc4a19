package com.jalritec.sync.upload

/** Why an upload failed. */
enum class ErrorType { CLIENT, AUTH, SERVER, NETWORK, UNKNOWN }
