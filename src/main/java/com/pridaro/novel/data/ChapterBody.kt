/*
 * Holds one chapter with its text; property defaults let serialization decode input that lacks any
 * key.
 */
package com.pridaro.novel.data

import kotlinx.serialization.Serializable

@Serializable
data class ChapterBody(
    val id: Int = 0,
    val idx: Int = 0,
    val title: String = "",
    val content: String = "",
    val word_count: Int = 0,
    val is_notice: Int = 0,
    val is_empty: Boolean = false
)
