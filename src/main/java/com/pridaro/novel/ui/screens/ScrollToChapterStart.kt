package com.pridaro.novel.ui.screens

import androidx.compose.foundation.lazy.LazyListState

/**
 * Jumps the reader list, without animation, to the first item of the loaded chapter range.
 */
internal suspend inline fun scrollToChapterStart(listState: LazyListState, loaded: ChapterRange) {
    // Offset 0 puts the chapter's first item flush with the list top.
    listState.scrollToItem(loaded.start, 0)
}
