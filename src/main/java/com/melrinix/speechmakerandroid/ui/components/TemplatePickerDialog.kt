/*
 * Shows a row of category chips above a list of template cards from SpeechTemplates.templates. A
 * null category means no filter. Choosing a chip sets the category, and the list is filtered again
 * on the next recomposition. The cards come through TemplateListContent, which gets the filtered
 * list and both callbacks. There is no confirm button, so leaving without a choice goes through
 * Cancel or a tap outside.
 */
package com.melrinix.speechmakerandroid.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.melrinix.speechmakerandroid.data.templates.SpeechTemplate
import com.melrinix.speechmakerandroid.data.templates.SpeechTemplates

/**
 * Lists SpeechTemplates.templates, narrowed by category; picking one hands it to
 * onTemplateSelected and closes the dialog.
 */
@Composable
fun TemplatePickerDialog(onDismiss: () -> Unit, onTemplateSelected: (SpeechTemplate) -> Unit) {
    // null shows every category.
    var category by remember { mutableStateOf<String?>(null) }
    // Computed once, with no remember keys, in first-appearance order with duplicates removed. For
    // example, templates in Wedding, School, Wedding give the chips Wedding and School.
    val categories = remember { SpeechTemplates.templates.map { it.category }.distinct() }
    // This is not remembered, so the filter reruns on every recomposition and always matches the
    // current category.
    val filteredTemplates = SpeechTemplates.templates.filter { category == null || it.category == category }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Create from template") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The All chip is a fixed first item, selected exactly when category is null.
                    // Tapping it clears the filter.
                    item { FilterChip(selected = category == null, onClick = { category = null }, label = { Text("All") }) }
                    items(categories) { c ->
                        FilterChip(selected = category == c, onClick = { category = c }, label = { Text(c) })
                    }
                }
                // The list sits in a non-scrolling Column inside the dialog, so the LazyColumn
                // does the scrolling of the cards itself.
                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    content = TemplateListContent(filteredTemplates, onTemplateSelected, onDismiss)
                )
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    )
}

/**
 * One tappable card showing a template's title, category and description. The whole card takes the
 * click and calls onClick.
 */
@Composable
fun TemplateCard(template: SpeechTemplate, onClick: () -> Unit) {
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(template.title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
            Text(template.category, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
            Text(template.description, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
