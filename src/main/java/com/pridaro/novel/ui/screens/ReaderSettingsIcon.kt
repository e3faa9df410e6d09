/*
 * Draws the reader's font-size settings icon as a composable lambda, with the 设置 content
 * description for screen readers.
 */
package com.pridaro.novel.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FormatSize
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class ReaderSettingsIcon(
    private val darkMode: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Dark mode forces a white tint; otherwise the icon takes the current theme's onSurface
        // color.
        Icon(
            imageVector = Icons.Filled.FormatSize,
            contentDescription = "设置",
            tint = if (darkMode) Color.White else MaterialTheme.colorScheme.onSurface,
        )
    }
}
