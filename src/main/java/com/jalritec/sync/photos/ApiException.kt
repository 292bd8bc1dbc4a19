package com.jalritec.sync.photos

/** HTTP/API error, tagged with the step that failed. */
class ApiException(val step: String, val httpCode: Int, message: String) : Exception(message)
