/*
 * Holds one check's label, its detail text and a nullable pass flag.
 */
package com.jalritec.sync.photos

data class CheckStep(val label: String, val passed: Boolean?, val detail: String)
