/*
 * Renders the footer item at the end of the reading list. It shows a spinner while more content
 * loads, a next-chapter button or a scroll hint when the last range has a following chapter, and
 * an end-of-book message otherwise. The many MutableState fields belong to the screen and are only
 * passed through to gotoChapter when the button is clicked. Reads of loadingMore and chapters
 * happen during composition, so changes to either recompose the footer.
 */
package com.pridaro.novel.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pridaro.novel.data.ReaderData
import kotlinx.coroutines.CoroutineScope

internal class ChapterNavItem(
    private val ranges: List<ChapterRange>,
    private val textColor: Color,
    private val scope: CoroutineScope,
    private val slug: String,
    private val listState: LazyListState,
    private val loadingMore: MutableState<Boolean>,
    private val chapters: MutableState<List<ReaderData>>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val currentIdx: MutableState<Int>,
    private val lastSavedKey: MutableState<String?>,
    private val showMenu: MutableState<Boolean>,
    private val showSettings: MutableState<Boolean>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Only the last entry of ranges is consulted. With an empty list, range is null, and the
        // when falls through to the final-chapter message.
        val range = ranges.lastOrNull()
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 28.dp)
                .navigationBarsPadding(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Branch order matters: loadingMore wins, so the spinner replaces the button even when
            // a next chapter is known.
            when {
                loadingMore.value -> {
                    CircularProgressIndicator(
                        modifier = Modifier.size(22.dp),
                        color = textColor.copy(alpha = 0.5f),
                        strokeWidth = 2.dp,
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = "加载下一章…",
                        color = textColor.copy(alpha = 0.4f),
                        fontSize = 12.sp,
                    )
                }
                // After this null-safe check succeeds, range.data.next is smart-cast, which lets
                // the body read next.idx without further null handling.
                range?.data?.next != null -> {
                    // The button needs at least five loaded chapters; with four or fewer, only the
                    // prompt to keep scrolling is shown.
                    if (chapters.value.size >= 5) {
                        // 还有下一章 → 显示阅读下一章按钮
                        val nextIdx = range.data.next.idx
                        // The click lambda is remembered and rebuilt only when scope, slug,
                        // listState or nextIdx changes. The other state holders it captures are
                        // read when the click happens, not when the lambda is built.
                        val onClick: () -> Unit = remember(scope, slug, listState, nextIdx) {
                            {
                                gotoChapter(
                                    scope, listState, loading, error, slug, chapters,
                                    currentIdx, lastSavedKey, showMenu, showSettings, nextIdx,
                                )
                            }
                        }
                        // Passing onClick to Surface makes the whole rounded pill the touch
                        // target, not just the text.
                        Surface(
                            onClick = onClick,
                            shape = RoundedCornerShape(20.dp),
                            color = textColor.copy(alpha = 0.08f),
                        ) {
                            Text(
                                text = "阅读下一章",
                                modifier = Modifier.padding(horizontal = 22.dp, vertical = 9.dp),
                                color = textColor.copy(alpha = 0.75f),
                                fontSize = 13.sp,
                            )
                        }
                    } else {
                        // 章节太少 → 不显示按钮，提示继续上滑
                        Text(
                            text = "继续上滑加载下一章",
                            color = textColor.copy(alpha = 0.4f),
                            fontSize = 12.sp,
                        )
                    }
                }
                else -> {
                    // Reached when nothing is loading and there is no next chapter, which includes
                    // the case where range or its data is null.
                    Text(
                        text = "已是最后一章",
                        color = textColor.copy(alpha = 0.4f),
                        fontSize = 12.sp,
                    )
                }
            }
        }
    }
}
