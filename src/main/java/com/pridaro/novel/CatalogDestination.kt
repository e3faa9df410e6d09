/*
 * Opens the chapter catalog for a book from the slug and cur route arguments, and sends a chosen
 * chapter index to the reader route for the same slug.
 */
package com.pridaro.novel

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pridaro.novel.ui.screens.CatalogScreen

internal class CatalogDestination(
    private val nav: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // slug 与 cur 取自路由参数，cur 缺省 0 兜底
        val slug = backStackEntry.arguments?.getString("slug") ?: ""
        val catStart = backStackEntry.arguments?.getInt("cur") ?: 0
        // Picking a chapter builds the path from slug and index; for example, slug abc with idx 12
        // navigates to read/abc/12.
        CatalogScreen(
            slug = slug, bookTitle = "", currentIdx = catStart,
            onBack = { nav.popBackStack() },
            onRead = { idx -> nav.navigate("read/$slug/$idx") },
        )
    }
}
