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
import com.pridaro.novel.ui.screens.HomeScreen

// 切回首页 Tab：保存状态并避免重复入栈
internal fun selectHomeTab(nav: NavHostController, currentTab: MutableState<String>) {
    // The tab state is set before navigating, so the selected tab changes even while the route
    // change is still pending.
    currentTab.value = "home"
    nav.navigate("home") {
        // Everything above "home" is popped, so the back stack ends at the home entry.
        popUpTo("home") { saveState = true }
        launchSingleTop = true
    }
}

@OptIn(ComposeCompilerApi::class)
internal class HomeDestination(
    private val nav: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    /**
     * Category names go through enc before they are placed into the "list" query string.
     */
    override fun invoke(
        ac: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        // Must stay paired with traceEventEnd below, under the same isTraceInProgress check.
        if (isTraceInProgress()) traceEventStart(-480775017, changed, -1, "com.pridaro.novel.AppRoot.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:160)")
        // Discovery 独立页
        HomeScreen(
            onBookClick = { slug -> nav.navigate("book/$slug") },
            onGridClick = { c -> nav.navigate("list?category=${enc(c)}") },
            onSearchOpen = { nav.navigate("search") },
            onRankClick = { nav.navigate("rank") },
            composer = composer,
            changed = 0,
        )
        if (isTraceInProgress()) traceEventEnd()
    }
}
