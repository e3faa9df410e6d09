/*
 * Renders the intro section of a book detail list item: a header row with a title and an
 * expand/collapse toggle, then the book's intro text either clipped with an ellipsis or shown in
 * full. The expanded flag lives in a MutableState supplied by the caller, so the toggle only flips
 * that shared value and the next recomposition reads it for both the toggle label and the text's
 * line limit.
 */
package com.pridaro.novel.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pridaro.novel.data.Book

internal class BookDetailIntroItem(
  private val book: Book,
  private val descExpanded: MutableState<Boolean>,
) {
  @Composable
  fun LazyItemScope.Compose() {
    Spacer(Modifier.height(8.dp))

    Row(
      modifier = Modifier
        .fillMaxWidth()
        .padding(start = 16.dp, top = 8.dp, end = 16.dp),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.CenterVertically,
    ) {
      Text(
        text = "简介",
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
      )
      // Reading descExpanded.value in this composable makes both the label and the intro's
      // maxLines recompose when the flag flips.
      TextButton(onClick = { descExpanded.value = !descExpanded.value }) {
        Text(if (descExpanded.value) "收起" else "展开", fontSize = 12.sp)
      }
    }
    // Collapsed intro shows at most four lines.
    Text(
      text = book.intro,
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      fontSize = 13.sp,
      lineHeight = 21.sp,
      maxLines = if (descExpanded.value) Int.MAX_VALUE else 4,
      overflow = TextOverflow.Ellipsis,
      modifier = Modifier.padding(horizontal = 16.dp),
    )
  }
}
