/*
 * Draws the reader's back-arrow icon as a composable lambda, with the 返回 content description; the
 * auto-mirrored arrow flips in right-to-left layouts.
 */
package com.pridaro.novel.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class ReaderBackIcon(
    private val darkMode: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Dark mode forces a white tint; otherwise the icon takes the theme's onSurface color.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
            tint = if (darkMode) Color.White else MaterialTheme.colorScheme.onSurface,
        )
    }
}
