/*
 * Adapts a per-item content-type function to an index lookup over items.
 */
package com.melrinix.speechmakerandroid.ui.screens

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(it: Int): Any? = contentType(items[it])
}
