/*
 * Builds the book list screen from the category and keyword route arguments and turns its back and
 * book taps into navigation calls.
 */
package com.pridaro.novel

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pridaro.novel.ui.screens.BookListScreen

internal class BookListDestination(
    private val nav: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // A missing argument becomes an empty string before dec, so a blank category gets the
        // fixed fallback title.
        val cat = dec(backStackEntry.arguments?.getString("category") ?: "")
        val kw = dec(backStackEntry.arguments?.getString("keyword") ?: "")
        BookListScreen(
            title = cat.ifBlank { "分类" }, keyword = kw, category = cat,
            onBack = { nav.popBackStack() },
            onBookClick = { slug -> nav.navigate("book/$slug") },
        )
    }
}
