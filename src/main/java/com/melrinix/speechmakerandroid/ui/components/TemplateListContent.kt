/*
 * Adds template cards to a lazy list: invoking it with a LazyListScope emits one TemplateCard per
 * template, and clicking a card reports that template before calling onDismiss.
 */
package com.melrinix.speechmakerandroid.ui.components

import androidx.compose.foundation.lazy.LazyListScope
import com.melrinix.speechmakerandroid.data.templates.SpeechTemplate

class TemplateListContent(
    private val templates: List<SpeechTemplate>,
    private val onSelectTemplate: (SpeechTemplate) -> Unit,
    private val onDismiss: () -> Unit
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        // With a null key, each card is identified by its index, so reordering the list rebinds
        // cards by position.
        lazyColumn.items(count = templates.size,
            key = null,
            contentType = { null },
            itemContent = { index ->
                TemplateCard(
                    template = templates.get(index),
                    onClick = {
                        onSelectTemplate(templates.get(index))
                        onDismiss()
                    }
                )
            }
        )
    }
}
