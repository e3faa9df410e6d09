/*
 * Builds the home screen's hot-books section as one lazy-list item: a titled header whose action
 * opens the ranking, then a horizontal row of book cards. The books come from the shared
 * MutableState, so they are read while the row's content is built. A tapped card passes that
 * book's slug to onOpenBook.
 */
package com.pridaro.novel.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pridaro.novel.data.Book
import com.pridaro.novel.ui.components.BookCover

/**
 * 首页「热门推荐」分段：标题行（带更多入口）+ 横向热门书籍滚动列表。
 *
 * 用一个横向可滚动行承载 [hot] 列表；上方标题行的「更多」点击触发 [onOpenRank] 回调。
 */
internal class HotSectionItem(
  private val onOpenRank: () -> Unit,
  private val onOpenBook: (slug: String) -> Unit,
  private val hot: MutableState<List<Book>>,
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
  ) {
    // The header's action ignores its arguments and only calls onOpenRank.
    SectionTitle("热门推荐", "更多", { onOpenRank() })
    // The content reads hot.value once into list, and both the item count and ItemContentType use
    // that same list, so every index stays within it. A null key makes items keyed by position.
    // NullContentType gives every book a null content type.
    LazyRow(
      contentPadding = PaddingValues(horizontal = 16.dp),
      horizontalArrangement = Arrangement.spacedBy(12.dp),
      content = {
        val list = hot.value
        items(list.size, key = null, contentType = ItemContentType(NullContentType, list), itemContent = { idx ->
          val b = list[idx]
          Column(
            modifier = Modifier.width(96.dp).clickable { onOpenBook(b.slug) }.padding(vertical = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
          ) {
            // The cover is drawn with the same width of 96 as the card column.
            BookCover(b.cover_url, b.title, width = 96, height = 132)
            Spacer(Modifier.height(6.dp))
            // The title is limited to two lines with an ellipsis, so cards stay the same size.
            Text(
              b.title,
              fontSize = 13.sp,
              fontWeight = FontWeight.Medium,
              lineHeight = 17.sp,
              maxLines = 2,
              overflow = TextOverflow.Ellipsis,
            )
          }
        })
      },
    )
  }
}
