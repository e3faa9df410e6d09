/*
 * Keys items by passing each index and its item to key.
 */
package com.pridaro.novel.ui.screens

class ItemKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any =
        key(index, items[index])
}
