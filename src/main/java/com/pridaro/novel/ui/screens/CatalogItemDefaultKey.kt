/*
 * A key function that returns null for every item.
 */
package com.pridaro.novel.ui.screens

internal object CatalogItemDefaultKey : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
