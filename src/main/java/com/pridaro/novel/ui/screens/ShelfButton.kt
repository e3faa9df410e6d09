/*
 * Draws a bookmark toggle that adds the loaded book to the shelf held by AppState or removes it.
 * The icon, tint and description depend on whether slug is already shelved.
 */
package com.pridaro.novel.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.pridaro.novel.data.BookDetail
import com.pridaro.novel.ui.AppState

@Composable
fun RowScope.ShelfButton(
    slug: String,
    detailState: MutableState<BookDetail?>
) {
    val detail = detailState.value
    // Returns early and draws nothing until both the detail and its book are present.
    val book = detail?.book ?: return

    val isInShelf = AppState.isInShelf(slug)
    // The lambda is keyed on slug, isInShelf and book, so it is rebuilt whenever the shelf status
    // flips. Without the isInShelf key, a tap would repeat the earlier action.
    val onToggleShelf = remember(slug, isInShelf, book) {
        {
            if (isInShelf) {
                AppState.removeFromShelf(slug)
            } else {
                AppState.addToShelf(book)
            }
        }
    }

    IconButton(onClick = onToggleShelf) {
        val description = if (isInShelf) "取消收藏" else "加入书架"
        val tint = if (isInShelf) MaterialTheme.colorScheme.primary
        else MaterialTheme.colorScheme.onSurfaceVariant
        Icon(
            imageVector = if (isInShelf) Icons.Default.Bookmark else Icons.Default.BookmarkBorder,
            contentDescription = description,
            tint = tint
        )
    }
}
