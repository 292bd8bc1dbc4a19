/*
 * Holds a photo's id, name and size as a nullable Long, all optional.
 */
package com.jalritec.sync.data.model

data class JobMapPhotoDto(val id: String?, val name: String?, val size: Long?)
