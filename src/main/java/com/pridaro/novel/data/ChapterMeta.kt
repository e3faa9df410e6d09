/*
 * Carries ChapterBody's fields except content and is_empty; each key is optional when decoding.
 */
package com.pridaro.novel.data

import kotlinx.serialization.Serializable

@Serializable
data class ChapterMeta(
    val id: Int = 0,
    val idx: Int = 0,
    val title: String = "",
    val word_count: Int = 0,
    val is_notice: Int = 0
)
