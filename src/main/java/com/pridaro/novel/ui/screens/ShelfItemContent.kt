/*
 * Renders one bookshelf row inside a lazy list: a cover with an optional cache badge, then the
 * title, the author and either reading progress or a not-started summary. The row reads its book
 * from items at index and its saved position from progressMap by slug, and both tap branches and
 * the badge hinge on whether that position exists. A tap hands control back to the caller through
 * onOpenReader or onOpenBook. A long press writes the book into the shared pendingDelete state for
 * the caller to act on.
 */
package com.pridaro.novel.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pridaro.novel.data.Store
import com.pridaro.novel.logic.ReaderLogic
import com.pridaro.novel.ui.components.BookCover

/**
 * The caller must pass an index within items, since items[index] throws otherwise. Recomposition
 * follows changes to pendingDelete because it is a MutableState.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun LazyItemScope.ShelfItemContent(
    items: List<Store.ShelfItem>,
    progressMap: Map<String, Store.LocalProgress?>,
    onOpenReader: (String, Int) -> Unit,
    onOpenBook: (Store.ShelfItem) -> Unit,
    pendingDelete: MutableState<Store.ShelfItem?>,
    index: Int,
) {
    val item: Store.ShelfItem = items[index]
    // A missing slug and a slug mapped to null both give null here, so both count as not started.
    val prog: Store.LocalProgress? = progressMap[item.slug]
    Column(
        Modifier.fillMaxWidth()
            .combinedClickable(
                // Continue reading when there is saved progress, otherwise open the book page
                onClick = {
                    if (prog != null) onOpenReader(item.slug, prog.idx) else onOpenBook(item)
                },
                onLongClick = { pendingDelete.value = item },
            )
            .padding(horizontal = 16.dp, vertical = 10.dp)
    ) {
        Row(Modifier, Arrangement.Start, Alignment.Top) {
            Box(Modifier, contentAlignment = Alignment.TopStart) {
                BookCover(item.cover, item.title)
                // With no saved progress the cache check falls back to chapter 1, so an unread
                // book still shows the badge when its first chapter is cached.
                val idx: Int = prog?.idx ?: 1
                // Badge marking that the current chapter is cached locally
                if (Store.hasCache(item.slug, idx)) {
                    // The badge uses the theme primary color at 90% opacity, with only its
                    // bottom-end corner rounded so it sits flush in the cover's top-left corner.
                    val tagBg: Color = MaterialTheme.colorScheme.primary.copy(alpha = 0.9F)
                    Text(
                        text = "缓存",
                        modifier = Modifier.align(Alignment.TopStart)
                            .background(
                                tagBg,
                                RoundedCornerShape(
                                    topStart = 0.dp,
                                    topEnd = 0.dp,
                                    bottomStart = 0.dp,
                                    bottomEnd = 4.dp,
                                )
                            )
                            .padding(horizontal = 4.dp, vertical = 1.dp),
                        color = Color.White,
                        fontSize = 9.sp,
                    )
                }
            }
            Spacer(Modifier.width(12.dp))
            // weight(1F) gives this column the width left after the cover and the 12dp spacer,
            // which is what lets the one-line title ellipsize instead of pushing the row wider.
            Column(Modifier.weight(1F), Arrangement.Top, Alignment.Start) {
                Text(
                    text = item.title,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Spacer(Modifier.height(4.dp))
                // A blank author, including whitespace only, is replaced by a fixed fallback
                // label.
                Text(
                    text = item.author.ifBlank { "佚名" },
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp,
                )
                Spacer(Modifier.height(8.dp))
                if (prog != null) {
                    // The fraction comes from the saved chapter index and the book's chapter
                    // count. It is passed as a lambda, so the indicator reads it when it draws.
                    val frac: Float = ReaderLogic.bookPercent(prog.idx, item.chapterCount)
                    LinearProgressIndicator(
                        progress = { frac },
                        modifier = Modifier.fillMaxWidth().height(3.dp),
                        color = MaterialTheme.colorScheme.primary,
                        trackColor = MaterialTheme.colorScheme.surfaceVariant,
                    )
                    Spacer(Modifier.height(6.dp))
                    // A blank saved title falls back to a label built from the index, for example
                    // idx 12 gives 第12章.
                    val chapterTitle: String =
                        prog.chapterTitle.ifBlank { "第${prog.idx}章" }
                    // Shows the position as idx over the total, for example chapter 12 of 300
                    // reads 12/300.
                    Text(
                        text = "读到 $chapterTitle · ${prog.idx}/${item.chapterCount} 章",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 11.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                } else {
                    // Without progress only the total chapter count is shown, with no bar, at the
                    // larger 12sp size.
                    Text(
                        text = "共 ${item.chapterCount} 章 · 未开始",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp,
                    )
                }
            }
        }
    }
    // The divider is outside the clickable Column, so pressing it does not trigger either handler.
    // Its start inset keeps it from spanning the full row width.
    HorizontalDivider(
        modifier = Modifier.padding(start = 104.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5F),
    )
}
