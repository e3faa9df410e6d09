package com.pridaro.novel.data

import kotlinx.serialization.Serializable

// ────────────── 目录（可分页）─────────────────
@Serializable
data class ChapterPage(
    val total: Int = 0,
    val page: Int = 1,
    val size: Int = 200,
    val hasMore: Boolean = false,
    val items: List<ChapterMeta> = emptyList(),
)
