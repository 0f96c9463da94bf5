package com.melrinix.speechmakerandroid.ui.screens

internal class IndexedItemType(
    private val items: List<Any?>,
) {
    // The item is looked up, but no content type is assigned
    operator fun invoke(index: Int): Any? {
        // An out-of-range index still throws, yet every item gets the same null content type.
        items[index]
        return null
    }
}
