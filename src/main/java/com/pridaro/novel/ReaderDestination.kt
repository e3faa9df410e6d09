package com.pridaro.novel

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.ComposeCompilerApi
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pridaro.novel.ui.screens.ReaderScreen

@OptIn(ComposeCompilerApi::class)
internal class ReaderDestination(
    private val nav: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        ac: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        if (isTraceInProgress()) traceEventStart(914939737, changed, -1, "com.pridaro.novel.AppRoot.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:255)")
        // If arguments is null, slug is "" and the routes built from it carry an empty segment.
        val slug = backStackEntry.arguments?.getString("slug") ?: ""
        // A missing "idx" key still reads as 0 through Bundle.getInt; the fallback of 1 only
        // applies when arguments is null.
        val startIdx = backStackEntry.arguments?.getInt("idx") ?: 1
        // Opening the catalog passes the current chapter index as "cur", so the catalog starts
        // near that chapter.
        ReaderScreen(
            slug, startIdx,
            onBack = { nav.popBackStack() },
            onOpenCatalog = { idx -> nav.navigate("catalog/$slug/$idx") },
            composer = composer,
            changed = 0
        )
        if (isTraceInProgress()) traceEventEnd()
    }
}
