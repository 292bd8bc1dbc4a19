/*
 * Request body holding a single profile string for creating a map.
 */
package com.jalritec.sync.data.model

data class CreateMapBody(val profile: String)
