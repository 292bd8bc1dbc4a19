/*
 * Wraps a nullable list of photo entries read from the "photos" key.
 */
package com.jalritec.sync.data.model

data class MapPhotosResponse(val photos: List<JobMapPhotoDto>?)
