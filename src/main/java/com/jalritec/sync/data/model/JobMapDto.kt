/*
 * Holds a job's id, name and status, each nullable, with no key renaming.
 */
package com.jalritec.sync.data.model

data class JobMapDto(
    val id: String?,
    val name: String?,
    val status: String?
)
