/*
 * Generic serializable response envelope: success flag, optional error text, optional payload.
 */
package com.pridaro.novel.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent keys decode as false or null.
 */
@Serializable
data class ApiResp<T>(
    val ok: Boolean = false,
    val error: String? = null,
    val data: T? = null,
)
