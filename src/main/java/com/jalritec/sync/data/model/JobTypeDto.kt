/*
 * Pairs a job type's id and name, either of which may be null.
 */
package com.jalritec.sync.data.model

data class JobTypeDto(val id: String?, val name: String?)
