/*
 * Shows the user's bookshelf from AppState.shelf: a header with the book count and one row per
 * book, or, when the shelf is empty, a hint with a button that leads to the discover screen. Local
 * reading progress is indexed by slug and handed to every row together with the navigation
 * callbacks. One shared state object holds the book waiting to be removed. While it is non-null, a
 * confirmation dialog appears, and confirming drops the book from the shelf and deletes its saved
 * progress.
 */
package com.pridaro.novel.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pridaro.novel.data.Store
import com.pridaro.novel.ui.AppState
import com.pridaro.novel.ui.components.EmptyHint
import androidx.compose.runtime.Composable

@Composable
fun ShelfScreen(
    onOpenBook: (String) -> Unit,
    onOpenReader: (slug: String, chapterIndex: Int) -> Unit,
    onGoDiscover: () -> Unit,
) {
    val shelf = AppState.shelf
    // 本地阅读进度，按 slug 建索引；shelf becomes the invalidation key so the
    // map is recomputed only when the shelf list itself changes.
    val progressBySlug = remember(shelf) { Store.localProgress().associateBy { it.slug } }
    // 待确认移出书架的条目；null 表示未弹确认框
    val pendingRemoveState = remember { mutableStateOf<Store.ShelfItem?>(null) }
    // Reads and writes go through the same state object that each row receives, so a row that sets
    // it causes this screen to show the dialog.
    var pendingRemove by pendingRemoveState

    if (shelf.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            EmptyHint("书架还是空的，去发现页挑几本", "去逛逛", { onGoDiscover() })
        }
        // Returning early also skips the removal dialog below.
        return
    }

    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(top = 8.dp, bottom = 24.dp),
    ) {
        item { ShelfHeader(shelf) }
        // Slugs serve as item keys, so rows keep their state when books are removed or reordered;
        // LazyColumn throws on duplicate keys, so each slug must appear once.
        // 有阅读进度就从记住的章节继续，否则进入书籍页；长按弹出移出确认
        items(shelf.size, key = { shelf[it].slug }) { i ->
            ShelfItemContent(shelf, progressBySlug, onOpenReader, { item -> onOpenBook(item.slug) }, pendingRemoveState, i)
        }
    }

    // This is drawn after the list and only while a target is pending. Tapping outside the dialog
    // or pressing cancel just clears the target.
    pendingRemove?.let { target ->
        AlertDialog(
            onDismissRequest = { pendingRemove = null },
            title = { Text("移出书架") },
            text = { Text("将《${target.title}》移出书架？阅读进度会一起清除。") },
            confirmButton = {
                TextButton(onClick = {
                        AppState.removeFromShelf(target.slug)
                        Store.removeProgress(target.slug)
                        pendingRemove = null
                    }) {
                    Text("移出")
                }
            },
            dismissButton = {
                TextButton(onClick = { pendingRemove = null }) {
                    Text("取消")
                }
            },
        )
    }
}

/** 书架标题行，带藏书数。 */
@Composable
fun ShelfHeader(shelf: List<Store.ShelfItem>) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        // A weight of 1f lets the title take the leftover width, which pushes the count to the
        // right edge.
        Text("我的书架", fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        Text("共 ${shelf.size} 本", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
    }
}
