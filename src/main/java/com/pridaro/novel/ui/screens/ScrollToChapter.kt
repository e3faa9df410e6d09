package com.pridaro.novel.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

/** Animates the list to the start of the loaded chapter range */
internal class ScrollToChapter(
    private val listState: LazyListState,
    private val loaded: ChapterRange,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Suspends until the animation ends. loaded.start is used as a list item index.
     */
    override suspend fun invoke(scope: CoroutineScope) { listState.animateScrollToItem(loaded.start) }
}
