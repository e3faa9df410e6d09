package com.pridaro.novel.data

import kotlinx.serialization.Serializable

// 进度上报
@Serializable
data class SaveProgressReq(
    val device: String,
    val slug: String,
    val idx: Int,
    val percent: Double = 0.0,
    val chapterTitle: String = ""
)
