/*
 * Shows the reader for a book slug, starting at the idx route argument, and opens the catalog
 * route at the index the reader reports.
 */
package com.pridaro.novel

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pridaro.novel.ui.screens.ReaderScreen

internal class ReaderDestination(
    private val nav: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        val slug = backStackEntry.arguments?.getString("slug") ?: ""
        // Without an idx argument, reading starts at 1, whereas the catalog falls back to 0.
        val startIdx = backStackEntry.arguments?.getInt("idx") ?: 1
        ReaderScreen(
            slug, startIdx,
            onBack = { nav.popBackStack() },
            onOpenCatalog = { idx -> nav.navigate("catalog/$slug/$idx") },
        )
    }
}
