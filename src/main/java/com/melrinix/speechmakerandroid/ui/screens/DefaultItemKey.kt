/*
 * Key function that gives every item a null key, whatever its value.
 */
package com.melrinix.speechmakerandroid.ui.screens

internal object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
