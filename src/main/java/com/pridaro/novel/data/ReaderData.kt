/*
 * Bundles a book, one chapter's body and optional previous and next chapter links for
 * serialization.
 */
package com.pridaro.novel.data

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when keys are absent.
 */
@Serializable
data class ReaderData(
    val book: BookLite = BookLite(),
    val chapter: ChapterBody = ChapterBody(),
    val prev: ChapterNav? = null,
    val next: ChapterNav? = null
)
