/*
 * Wraps a per-chapter content-type function as a function from list position to content type.
 */
package com.pridaro.novel.ui.screens

import com.pridaro.novel.data.ChapterMeta

internal class CatalogItemContentType(
    private val contentType: (ChapterMeta) -> Any?,
    private val items: List<ChapterMeta>,
) : (Int) -> Any? {
    /**
     * The index must be within items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
