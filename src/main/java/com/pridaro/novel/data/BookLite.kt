/*
 * Compact serializable book record; every field defaults to zero or empty, so missing keys still
 * decode.
 */
package com.pridaro.novel.data

import kotlinx.serialization.Serializable

@Serializable
data class BookLite(
    val id: Int = 0,
    val slug: String = "",
    val title: String = "",
    val author: String = "",
    val chapter_count: Int = 0
)
