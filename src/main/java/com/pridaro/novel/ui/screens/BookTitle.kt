/*
 * Shows the loaded book's title on one line, cut off with an ellipsis. A fixed label is shown
 * instead while detailState holds null.
 */
package com.pridaro.novel.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

import com.pridaro.novel.data.BookDetail

@Composable
fun BookTitle(detailState: MutableState<BookDetail?>) {
    // Reading .value here subscribes this composable to detailState, so it recomposes when the
    // detail loads or changes.
    val detail = detailState.value
    Text(
        text = detail?.book?.title ?: "书籍详情",
        fontSize = 17.sp,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}
