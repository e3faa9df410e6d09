/*
 * Lays out one list row for a book's details. The cover sits on the left and a weighted text
 * column on the right. The column is filled from Book fields, with a fallback label for a blank
 * author, category or status, and the chapter count comes from BookDetail.
 */
package com.pridaro.novel.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pridaro.novel.data.Book
import com.pridaro.novel.data.BookDetail
import com.pridaro.novel.ui.components.BookCover

@Composable
fun LazyItemScope.BookInfoItem(book: Book, detail: BookDetail) {
    Row(
        modifier = Modifier.padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        BookCover(book.cover_url, book.title, width = 92, height = 126)
        Spacer(modifier = Modifier.width(14.dp))
        // weight(1f) gives the text column the width left after the cover and the 14dp spacer, so
        // a long title is cut off with an ellipsis instead of pushing past the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = book.title,
                fontSize = 19.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "作者：${book.author.ifBlank { "佚名" }}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = "分类：${book.category.ifBlank { "未分类" }}　" +
                        "状态：${book.status.ifBlank { "连载中" }}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp
            )
            Spacer(modifier = Modifier.height(4.dp))
            // word_count is shown in units of ten thousand by integer division, so 125000 becomes
            // 12 and counts under 10000 show 0. A count of 0 or less drops the suffix entirely.
            Text(
                text = "共 ${detail.chapterTotal} 章" +
                        if (book.word_count > 0) " · ${book.word_count / 10000} 万字" else "",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp
            )
            // The spacer sits inside this check so a blank latest chapter leaves no extra gap
            // below the previous line.
            if (book.latest_chapter.isNotBlank()) {
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = "最新：${book.latest_chapter}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.85f),
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
