/*
 * Holds a serializable record of a device and book id, a position index and percent, plus book
 * details.
 */
package com.pridaro.novel.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding succeeds when keys are absent; idx defaults to 1, the
 * others to empty or zero.
 */
@Serializable
data class Progress(
    val device_id: String = "",
    val book_id: Int = 0,
    val idx: Int = 1,
    val percent: Double = 0.0,
    val chapter_title: String = "",
    val updated_at: String = "",
    val title: String = "",
    val author: String = "",
    val cover_url: String = "",
    val slug: String = "",
    val chapter_count: Int = 0,
    val category: String = ""
)
