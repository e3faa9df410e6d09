package com.pridaro.novel.ui.screens

class ItemContentTypeLambda(private val items: List<Any?>) : Function1<Int, Any?> {
    // Every item shares the null content type; the item is still read for the index lookup.
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws here, as in ItemKeyLambda.
        val ignored = items[index]
        return null
    }
}
