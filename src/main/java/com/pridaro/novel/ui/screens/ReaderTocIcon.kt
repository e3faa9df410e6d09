/*
 * Draws the reader's list icon as a composable lambda, with the 目录 content description; the
 * auto-mirrored list flips in right-to-left layouts.
 */
package com.pridaro.novel.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class ReaderTocIcon(
    private val darkMode: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // White in dark mode; otherwise tinted with the theme's onSurface color.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.List,
            contentDescription = "目录",
            tint = if (darkMode) Color.White else MaterialTheme.colorScheme.onSurface,
        )
    }
}
