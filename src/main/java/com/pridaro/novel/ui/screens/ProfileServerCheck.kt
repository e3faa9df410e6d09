/*
 * Builds the coroutine body that a retry click launches. It resets the caller-owned checking flag
 * and error state in place, where observing composables pick up the change.
 */
package com.pridaro.novel.ui.screens

import androidx.compose.runtime.MutableState
import com.pridaro.novel.data.HealthData
import kotlinx.coroutines.CoroutineScope

/**
 * 切换检测状态并清除上次的错误
 */
private suspend fun checkServer(
    checking: MutableState<Boolean>,
    healthError: MutableState<String?>,
    health: MutableState<HealthData?>,
) {
    checking.value = true
    healthError.value = null
    // Lowered at the end of every call, so checking always finishes false.
    checking.value = false
}

/**
 * 重试按钮点击后启动的协程体
 */
private fun checkServerTask(
    checking: MutableState<Boolean>,
    healthError: MutableState<String?>,
    health: MutableState<HealthData?>,
): suspend CoroutineScope.() -> Unit = {
    checkServer(checking, healthError, health)
}
