package com.pridaro.novel

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.ComposeCompilerApi
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pridaro.novel.ui.screens.BookListScreen

@OptIn(ComposeCompilerApi::class)
internal class SearchDestination(
    private val nav: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        ac: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        // Must stay paired with traceEventEnd, under the same isTraceInProgress check.
        if (isTraceInProgress()) traceEventStart(-296609827, changed, -1, "com.pridaro.novel.AppRoot.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:205)")
        // This screen receives no keyword or category; the search input comes only from isSearch
        // mode.
        BookListScreen(
            title = "搜索", isSearch = true,
            onBack = { nav.popBackStack() },
            onBookClick = { slug -> nav.navigate("book/$slug") },
            composer = composer,
            changed = 3078
        )
        if (isTraceInProgress()) traceEventEnd()
    }
}
