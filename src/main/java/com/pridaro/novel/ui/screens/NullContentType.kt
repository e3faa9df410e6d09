/*
 * Wrapped by ItemContentType, it gives every item the same null type.
 */
package com.pridaro.novel.ui.screens

/**
 * 列表项内容类型：对任意条目都返回 null。
 */
object NullContentType : Function1<Any?, Nothing?> {
  override fun invoke(item: Any?): Nothing? = null
}
