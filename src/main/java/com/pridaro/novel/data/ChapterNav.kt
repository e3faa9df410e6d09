/*
 * Serializable chapter reference holding an index and title; missing fields deserialize to
 * defaults.
 */
package com.pridaro.novel.data

import kotlinx.serialization.Serializable

@Serializable
data class ChapterNav(
    val idx: Int = 0,
    val title: String = "",
)
