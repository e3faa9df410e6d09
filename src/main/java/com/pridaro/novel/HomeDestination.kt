/*
 * Hosts the home tab screen and a helper that returns to that tab from elsewhere, keeping
 * currentTab in step with the navigation back stack.
 */
package com.pridaro.novel

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pridaro.novel.ui.screens.HomeScreen

// 切回首页 Tab：保存状态并避免重复入栈
internal fun selectHomeTab(nav: NavHostController, currentTab: MutableState<String>) {
    currentTab.value = "home"
    nav.navigate("home") {
        popUpTo("home") { saveState = true }
        launchSingleTop = true
    }
}

internal class HomeDestination(
    private val nav: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        HomeScreen(
            onBookClick = { slug -> nav.navigate("book/$slug") },
            onGridClick = { c -> nav.navigate("list?category=${enc(c)}") },
            onSearchOpen = { nav.navigate("search") },
            onRankClick = { nav.navigate("rank") },
        )
    }
}
