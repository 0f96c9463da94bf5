/*
 * Adapts a per-item grid span function to the index form a lazy grid asks for, passing the span
 * scope through unchanged.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ItemSpanAt(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, it: Int): GridItemSpan =
        span(scope, items[it])
}
