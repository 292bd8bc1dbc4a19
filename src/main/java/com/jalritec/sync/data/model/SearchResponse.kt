/*
 * Wraps a nullable list of search results parsed from a JSON reply.
 */
package com.jalritec.sync.data.model

data class SearchResponse(
    val results: List<SearchResultDto>?,
)
