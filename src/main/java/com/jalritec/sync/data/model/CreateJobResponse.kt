/*
 * Carries the id returned for a created job, which may be null.
 */
package com.jalritec.sync.data.model

data class CreateJobResponse(val id: String?)
