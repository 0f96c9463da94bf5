/*
 * Turns a per-item key function into an index lookup over items.
 */
package com.melrinix.speechmakerandroid.ui.screens

class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(it: Int): Any = key(items[it])
}
