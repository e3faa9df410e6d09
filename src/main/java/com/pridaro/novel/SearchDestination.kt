/*
 * Reuses the book list screen in search mode under a fixed title and without a category or
 * keyword, sending back to popBackStack and book taps to the book route.
 */
package com.pridaro.novel

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pridaro.novel.ui.screens.BookListScreen

internal class SearchDestination(
    private val nav: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        BookListScreen(
            title = "搜索", isSearch = true,
            onBack = { nav.popBackStack() },
            onBookClick = { slug -> nav.navigate("book/$slug") },
        )
    }
}
