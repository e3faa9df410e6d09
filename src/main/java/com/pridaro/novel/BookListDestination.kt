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
internal class BookListDestination(
    private val nav: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        ac: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        // Pairs with the traceEventEnd call at the end of invoke.
        if (isTraceInProgress()) traceEventStart(-599497218, changed, -1, "com.pridaro.novel.AppRoot.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:193)")
        // Missing route arguments become "" before dec, so cat and kw are never null.
        val cat = dec(backStackEntry.arguments?.getString("category") ?: "")
        val kw = dec(backStackEntry.arguments?.getString("keyword") ?: "")
        // A blank category, including whitespace only, shows the title "分类", but the raw cat is
        // still passed as category.
        BookListScreen(
            title = cat.ifBlank { "分类" }, keyword = kw, category = cat,
            onBack = { nav.popBackStack() },
            onBookClick = { slug -> nav.navigate("book/$slug") },
            composer = composer,
            changed = 0
        )
        if (isTraceInProgress()) traceEventEnd()
    }
}
