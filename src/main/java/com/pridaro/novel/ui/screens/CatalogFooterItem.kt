/*
 * Builds the footer lambda for the chapter list. It shows either a spinner or a progress count.
 * The three state holders are read inside the lambda, so a change to any of them recomposes the
 * footer.
 */
package com.pridaro.novel.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pridaro.novel.data.ChapterMeta

// Footer of the chapter list: a spinner while loading, otherwise the loaded/total count.
internal fun catalogFooterItem(
    loadingMore: MutableState<Boolean>,
    items: MutableState<List<ChapterMeta>>,
    total: MutableState<Int>,
): @Composable LazyItemScope.() -> Unit = {
    Box(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The spinner fully replaces the count while loadingMore is true.
        if (loadingMore.value) {
            CircularProgressIndicator(modifier = Modifier.padding(8.dp))
        } else {
            // Shows loaded over total. For example, with 50 items loaded and a total of 320 the
            // text ends in (50/320). The count is items.size as given, with no de-duplication.
            Text(
                text = "上滑加载更多（${items.value.size}/${total.value}）",
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
