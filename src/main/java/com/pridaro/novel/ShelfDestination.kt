package com.pridaro.novel

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.ComposeCompilerApi
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pridaro.novel.ui.screens.ShelfScreen

/**
 * This class holds the same tab state as the bottom bar, because the shelf can switch tabs itself.
 */
@OptIn(ComposeCompilerApi::class)
internal class ShelfDestination(
    private val nav: NavHostController,
    private val currentTabDelegate: MutableState<String>,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    /**
     * The Discovery action goes through selectHomeTab rather than a plain navigate, so the tab
     * state and back stack change together.
     */
    override fun invoke(
        ac: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        // Must stay paired with traceEventEnd, under the same isTraceInProgress check.
        if (isTraceInProgress()) traceEventStart(-1205272000, changed, -1, "com.pridaro.novel.AppRoot.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:169)")
        // 书桌 Shelf 独立页
        ShelfScreen(
            onBookClick = { slug -> nav.navigate("book/$slug") },
            onReadFirst = { slug, idx -> nav.navigate("read/$slug/$idx") },
            onDiscoveryClick = { selectHomeTab(nav, currentTabDelegate) },
            composer = composer,
            changed = 0,
        )
        if (isTraceInProgress()) traceEventEnd()
    }
}
