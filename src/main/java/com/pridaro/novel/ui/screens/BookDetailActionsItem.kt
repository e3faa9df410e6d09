/*
 * Renders the action part of a book detail list item: a row with a read button and a catalog
 * button sharing the width equally, then a last-read note only when saved progress exists. The
 * item draws nothing on its own beyond this; reading starts and catalog opening are handed back to
 * the owner through the two callbacks.
 */
package com.pridaro.novel.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pridaro.novel.data.BookDetail
import com.pridaro.novel.data.Store

/**
 * progress is null when nothing has been read, and every progress-dependent label and the trailing
 * note branch on that.
 */
internal class BookDetailActionsItem(
  private val detail: BookDetail,
  private val progress: Store.LocalProgress?,
  private val onRead: (Int) -> Unit,
  private val onOpenCatalog: () -> Unit,
) {
  @Composable
  fun LazyItemScope.Compose() {
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 16.dp),
      verticalAlignment = Alignment.Top,
      horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
      Button(
        onClick = { onRead(progress?.idx ?: 1) },
        modifier = Modifier.weight(1f),
      ) {
        Text(if (progress != null) "继续阅读 第${progress.idx}章" else "开始阅读")
      }
      OutlinedButton(
        onClick = onOpenCatalog,
        modifier = Modifier.weight(1f),
      ) {
        Text("目录（${detail.chapterTotal}）")
      }
    }

    if (progress != null) {
      Text(
        text = "上次读到：" + progress.chapterTitle.ifBlank { "第${progress.idx}章" },
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 12.sp,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
      )
    }
  }
}
