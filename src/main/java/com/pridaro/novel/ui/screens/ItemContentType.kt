/*
 * Turns an item-based content-type function into an index-based lookup over items.
 */
package com.pridaro.novel.ui.screens

class ItemContentType<T>(
    private val contentType: (item: T) -> Any?,
    private val items: List<T>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    val item = items[index]
    return contentType(item)
  }
}
