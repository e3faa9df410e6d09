/*
 * Shows the book detail screen for a back-stack entry and turns its back, read and catalog
 * callbacks into a pop or a route navigation on the held controller.
 */
package com.pridaro.novel

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pridaro.novel.ui.screens.BookDetailScreen

internal class BookDetailRouteContent(
    private val nav: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // A missing argument bundle or slug gives an empty slug, which then also goes into the
        // read and catalog routes.
        val slug = entry.arguments?.getString("slug").orEmpty()
        BookDetailScreen(
            slug = slug,
            onBack = { nav.popBackStack() },
            onRead = { index ->
                nav.navigate("read/$slug/$index")
            },
            onOpenCatalog = {
                nav.navigate("catalog/$slug/0")
            },
        )
    }
}
