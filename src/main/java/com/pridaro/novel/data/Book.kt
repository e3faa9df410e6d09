/*
 * Holds one book record for kotlinx.serialization, with every field defaulted so absent keys
 * decode to empty strings or zero.
 */
package com.pridaro.novel.data

import kotlinx.serialization.Serializable

/**
 * Snake_case names like cover_url serve directly as serialized keys, since no renaming annotation
 * is applied.
 */
@Serializable
data class Book(
    val id: Int = 0,
    val source: String = "",
    val slug: String = "",
    val title: String = "",
    val author: String = "",
    val category: String = "",
    val cover_url: String = "",
    val status: String = "",
    val chapter_count: Int = 0,
    val latest_chapter: String = "",
    val word_count: Int = 0,
    val updated_at: String = "",
    val intro: String = ""
)
