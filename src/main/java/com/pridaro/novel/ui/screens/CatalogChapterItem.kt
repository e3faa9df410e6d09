/*
 * Builds the item-content lambda for a lazy chapter list. For each index it looks up the chapter
 * in items, marks it as current when its idx equals currentIdx, and draws a one-line clickable row
 * followed by an inset divider. currentIdx is compared with the chapter's own idx, not with the
 * list position i. The index must lie within items, since items[i] is read directly. The click
 * handler is remembered per (onRead, meta), so a new lambda is made only when one of those
 * changes.
 */
package com.pridaro.novel.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pridaro.novel.data.ChapterMeta

// One chapter row; the current chapter is highlighted and notices are tagged.
internal fun catalogChapterItem(
    items: List<ChapterMeta>,
    currentIdx: Int,
    onRead: (ChapterMeta) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { i ->
    val meta = items[i]
    val isCurrent = meta.idx == currentIdx
    val onClick = remember(onRead, meta) { { onRead(meta) } }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // weight(1f) gives the title all the width the tag does not use, so a long title is cut
        // with an ellipsis and the tag stays at the right edge.
        Text(
            text = meta.title,
            modifier = Modifier.weight(1f),
            color = if (isCurrent) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
            fontSize = 14.sp,
            fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Normal,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // At most one tag is drawn, and the current check comes first. A notice chapter that is
        // also current shows only the current tag.
        when {
            isCurrent -> {
                Text(
                    text = "当前",
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 10.sp,
                    modifier = Modifier.padding(start = 6.dp),
                )
            }

            // Only an is_notice value of exactly 1 gets the notice tag. Any other value shows no
            // tag.
            meta.is_notice == 1 -> {
                Text(
                    text = "公告",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 10.sp,
                    modifier = Modifier.padding(start = 6.dp),
                )
            }
        }
    }
    HorizontalDivider(
        modifier = Modifier.padding(start = 16.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f),
    )
}
