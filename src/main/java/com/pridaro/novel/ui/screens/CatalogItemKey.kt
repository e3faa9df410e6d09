/*
 * Wraps a per-chapter key function as a function from list position to key.
 */
package com.pridaro.novel.ui.screens

import com.pridaro.novel.data.ChapterMeta

internal class CatalogItemKey(
    private val key: (ChapterMeta) -> Any,
    private val items: List<ChapterMeta>,
) : (Int) -> Any {
    /**
     * Compose lazy lists require unique keys, so key must give distinct chapters distinct values.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
