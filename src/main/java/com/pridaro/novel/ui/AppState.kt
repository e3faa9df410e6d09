/*
 * Keeps the app settings and the bookshelf as Compose-observable state, loaded from Store, so the
 * UI recomposes when either changes. init must run first to load both from Store. Each write goes
 * to Store first. Shelf edits then reload the whole list from Store instead of patching it in
 * memory.
 */
package com.pridaro.novel.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.pridaro.novel.data.ApiClient
import com.pridaro.novel.data.Book
import com.pridaro.novel.data.Store

/** 全局轻量状态（单用户本地书架 + 设置镜像）。 */
object AppState {
    var settings by mutableStateOf(Store.Settings())
        private set
    var shelf by mutableStateOf<List<Store.ShelfItem>>(emptyList())
        private set

    /** 阅读器内切换的明暗。 */
    var readerDarkOverride by mutableStateOf<Boolean?>(null)

    fun init() {
        settings = Store.settings()
        shelf = Store.shelf()
    }

    fun updateSettings(block: (Store.Settings) -> Store.Settings) {
        settings = block(settings)
        Store.saveSettings(settings)
    }

    fun refreshShelf() { shelf = Store.shelf() }

    fun isInShelf(slug: String): Boolean = shelf.any { it.slug == slug }

    fun addToShelf(book: Book) {
        Store.addToShelf(Store.ShelfItem(
            slug = book.slug, title = book.title, author = book.author,
            cover = book.cover_url, chapterCount = book.chapter_count,
            addedAt = System.currentTimeMillis(),
        ))
        refreshShelf()
    }

    fun removeFromShelf(slug: String) {
        Store.removeFromShelf(slug); refreshShelf()
    }

    fun coverUrl(url: String): String {
        if (url.isBlank()) return ""
        if (url.startsWith("http://") || url.startsWith("https://")) return url
        val base = ApiClient.baseUrl.trimEnd('/')
        return base + (if (url.startsWith("/")) url else "/$url")
    }

    /** 书架进度版本号 */
    var progressTick by mutableStateOf(0)
}
