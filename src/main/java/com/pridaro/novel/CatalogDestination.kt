package com.pridaro.novel

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.ComposeCompilerApi
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pridaro.novel.ui.screens.CatalogScreen

@OptIn(ComposeCompilerApi::class)
internal class CatalogDestination(
    private val nav: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        ac: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        // Pairs with the traceEventEnd call at the end of invoke.
        if (isTraceInProgress()) traceEventStart(612052346, changed, -1, "com.pridaro.novel.AppRoot.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:237)")
        // slug 与 cur 取自路由参数，cur 缺省 0 兜底
        val slug = backStackEntry.arguments?.getString("slug") ?: ""
        // Bundle.getInt already returns 0 for a missing key, so this fallback only applies when
        // arguments is null.
        val catStart = backStackEntry.arguments?.getInt("cur") ?: 0
        // Jumping to a chapter pushes "read/slug/idx" on top of the catalog instead of replacing
        // it.
        CatalogScreen(
            slug = slug, coverUrl = "", curStart = catStart,
            onBack = { nav.popBackStack() },
            onJump = { idx -> nav.navigate("read/$slug/$idx") },
            composer = composer,
            changed = 48
        )
        if (isTraceInProgress()) traceEventEnd()
    }
}
