package com.melrinix.speechmakerandroid.ui.screens

/**
 * Resolves the lazy list key for the item at the given index.
 */
internal class IndexedItemKey(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>,
) {
    /**
     * An out-of-range index throws; the key function receives both the index and the item.
     */
    operator fun invoke(index: Int): Any = key(index, items[index])
}
