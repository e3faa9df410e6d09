/*
 * Shows the shelf screen, which can open a book's detail route, open the reader at a given
 * chapter, or switch back to the home tab.
 */
package com.pridaro.novel

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pridaro.novel.ui.screens.ShelfScreen

internal class ShelfDestination(
    private val nav: NavHostController,
    private val currentTab: MutableState<String>,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        ShelfScreen(
            onOpenBook = { slug -> nav.navigate("book/$slug") },
            onOpenReader = { slug, idx -> nav.navigate("read/$slug/$idx") },
            onGoDiscover = { selectHomeTab(nav, currentTab) },
        )
    }
}
