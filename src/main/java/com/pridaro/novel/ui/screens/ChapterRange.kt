/*
 * Holds a contiguous span of one reader's chapter text, bounded by start and end.
 */
package com.pridaro.novel.ui.screens

import com.pridaro.novel.data.ReaderData

internal data class ChapterRange(
    val data: ReaderData,
    val start: Int,
    val end: Int,
    val paragraphs: List<String>
)
