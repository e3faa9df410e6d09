/*
 * Shows the retry button's label from the shared checking flag, so the label recomposes whenever a
 * running check toggles it.
 */
package com.pridaro.novel.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

/**
 * 重试按钮文字，检测中显示「重试中…」
 */
@Composable
private fun RowScope.ProfileRetryLabel(checking: MutableState<Boolean>) {
    Text(if (checking.value) "重试中…" else "重试", fontSize = 13.sp)
}
