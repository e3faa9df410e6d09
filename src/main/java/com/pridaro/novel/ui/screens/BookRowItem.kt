/*
 * Draws one entry of a lazy book list: it fetches the book at the given index, shows it as a
 * BookRow that reports its slug when tapped, and adds a half-transparent divider below it.
 */
package com.pridaro.novel.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.pridaro.novel.data.Book
import com.pridaro.novel.ui.components.BookRow

/**
 * [BookRow] + 行分隔线。
 */
class BookRowItem(
  private val items: List<Book>,
  private val onOpenBook: (slug: String) -> Unit,
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    // The index must lie within items, or the lookup throws; the slug is captured from this book,
    // so each row opens its own entry.
    val b = items[index]
    BookRow(b, onClick = { onOpenBook(b.slug) })
    HorizontalDivider(
      modifier = Modifier.padding(start = 104.dp),
      color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
    )
  }
}
