/*
 * Serializable book with its chapter list and counts; each field has a default, so absent keys
 * still decode.
 */
package com.pridaro.novel.data

import kotlinx.serialization.Serializable

@Serializable
data class BookDetail(
    val book: Book = Book(),
    val chapters: List<ChapterMeta> = emptyList(),
    val chapterTotal: Int = 0,
    val chapterSize: Int = 200
)
