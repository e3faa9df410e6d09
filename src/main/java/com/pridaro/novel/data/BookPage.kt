/*
 * Serializable page of Book results; fields missing from the input decode to defaults such as page
 * 1 and size 20.
 */
package com.pridaro.novel.data

import kotlinx.serialization.Serializable

@Serializable
data class BookPage(
    val total: Int = 0,
    val page: Int = 1,
    val size: Int = 20,
    val hasMore: Boolean = false,
    val items: List<Book> = emptyList(),
)
