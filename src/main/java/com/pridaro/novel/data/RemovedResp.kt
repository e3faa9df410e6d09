/*
 * Carries a single serialized removed count.
 */
package com.pridaro.novel.data

import kotlinx.serialization.Serializable

/**
 * A missing removed key decodes as zero.
 */
@Serializable
data class RemovedResp(val removed: Int = 0)
