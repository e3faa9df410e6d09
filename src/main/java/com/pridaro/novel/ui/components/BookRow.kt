/*
 * Lays out one clickable book row: a cover on the left and four lines of text on the right. The
 * text falls back to defaults when the book's fields are blank.
 */
package com.pridaro.novel.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pridaro.novel.data.Book

/** 书籍列表行：封面、书名、作者、分类 / 状态、最新章节（没有时为简介）。 */
@Composable
fun BookRow(book: Book, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
    ) {
        // Uses the cover's default size of 76 by 104.
        BookCover(book.cover_url, book.title)
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column all the width left after the 16dp padding, the 76dp
        // cover and the 12dp gap.
        Column(Modifier.weight(1f)) {
            Text(book.title, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(4.dp))
            // A blank author is shown as "佚名".
            Text(book.author.ifBlank { "佚名" }, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            Spacer(Modifier.height(4.dp))
            // Drops blank parts before joining, so ("玄幻", "") shows just "玄幻". If both parts are
            // blank, the line is empty but its spacers remain.
            Text(
                listOf(book.category, book.status).filter { it.isNotBlank() }.joinToString(" · "),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
            )
            Spacer(Modifier.height(4.dp))
            // Shows the latest chapter with a "最新：" prefix when there is one. Otherwise it shows
            // the intro, cut to two lines.
            Text(
                if (book.latest_chapter.isNotBlank()) "最新：${book.latest_chapter}" else book.intro,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
