/*
 * FileSearcher's results: one found recording file, and the state of a whole search.
 */
package com.example.initiateaphonecallapp.data.model

import java.io.File

data class SearchResult(
    val file: File,
    val directory: String,
    val fileName: String,
    val fileSize: Long,
    val lastModified: Long
)

data class SearchState(
    val isSearching: Boolean = false,
    val results: List<SearchResult> = emptyList(),
    val searchedDirs: List<String> = emptyList(),
    val error: String? = null
)
