/*
 * Shows the ranking screen, popping the back stack on back and navigating to the book route for
 * the chosen slug.
 */
package com.pridaro.novel

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pridaro.novel.ui.screens.RankScreen

internal class RankRouteContent(
    private val nav: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // The entry is not read here, so the screen gets only the two callbacks.
        RankScreen(
            onBack = { nav.popBackStack() },
            onOpen = { slug -> nav.navigate("book/$slug") },
        )
    }
}
