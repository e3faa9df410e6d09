/*
 * Serializable pair of a category string and its count n; each field takes its default when
 * absent.
 */
package com.pridaro.novel.data

import kotlinx.serialization.Serializable

@Serializable
data class CategoryCount(
    val category: String = "",
    val n: Int = 0,
)
