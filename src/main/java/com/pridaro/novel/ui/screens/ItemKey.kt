/*
 * The index must be within items; the key function must return non-null, distinct values.
 */
package com.pridaro.novel.ui.screens

/**
 * 按下标取出条目，再交给 [key] 计算列表项的 key。
 */
class ItemKey<T>(
    private val key: (item: T) -> Any,
    private val items: List<T>,
) : Function1<Int, Any> {
  override fun invoke(index: Int): Any {
    val item = items[index]
    return key(item)
  }
}
