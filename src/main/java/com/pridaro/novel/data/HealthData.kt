/*
 * Serializable status record with book and chapter counts and a time string.
 */
package com.pridaro.novel.data

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding fill missing fields with empty strings or zero.
 */
@Serializable
data class HealthData(
    val status: String = "",
    val books: Int = 0,
    val chapters: Int = 0,
    val time: String = ""
)
