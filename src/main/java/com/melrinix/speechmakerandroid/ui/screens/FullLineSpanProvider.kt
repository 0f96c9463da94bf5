/*
 * Span provider that stretches a lazy grid item across its whole line.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal object FullLineSpanProvider : (LazyGridItemSpanScope) -> GridItemSpan {
    override fun invoke(item: LazyGridItemSpanScope): GridItemSpan {
        // In a three-column grid maxLineSpan is 3.
        return GridItemSpan(item.maxLineSpan)
    }
}
