package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Renders the speech card's menu items in a fixed order. Every item resets showMenu to false, so
 * any choice closes the menu.
 */
internal class SpeechCardMenuContent(
    private val onClick: () -> Unit,
    private val onEdit: () -> Unit,
    private val onViewRecordings: () -> Unit,
    private val onSharePdf: () -> Unit,
    private val onShareText: () -> Unit,
    private val onDelete: () -> Unit,
    private val showMenu: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(dropdownMenuScope: ColumnScope) {
        // showMenu is cleared before the callback runs, so the menu is already closed when the
        // action starts, even if the callback throws.
        DropdownMenuItem(text = `ComposableSingletons$SpeechListScreenKt`.lambda_33, onClick = {
            showMenu.value = false;
            onClick();
        }, leadingIcon = `ComposableSingletons$SpeechListScreenKt`.lambda_34);
        DropdownMenuItem(text = `ComposableSingletons$SpeechListScreenKt`.lambda_35, onClick = {
            showMenu.value = false;
            onEdit();
        }, leadingIcon = `ComposableSingletons$SpeechListScreenKt`.lambda_36);
        DropdownMenuItem(text = `ComposableSingletons$SpeechListScreenKt`.lambda_37, onClick = {
            showMenu.value = false;
            onViewRecordings();
        }, leadingIcon = `ComposableSingletons$SpeechListScreenKt`.lambda_38);
        DropdownMenuItem(text = `ComposableSingletons$SpeechListScreenKt`.lambda_39, onClick = {
            showMenu.value = false;
            onSharePdf();
        }, leadingIcon = `ComposableSingletons$SpeechListScreenKt`.lambda_40);
        DropdownMenuItem(text = `ComposableSingletons$SpeechListScreenKt`.lambda_41, onClick = {
            showMenu.value = false;
            onShareText();
        }, leadingIcon = `ComposableSingletons$SpeechListScreenKt`.lambda_42);
        // The divider sets Delete apart as the last item, below all other actions.
        HorizontalDivider();
        DropdownMenuItem(
            text = `ComposableSingletons$SpeechListScreenKt`.lambda_43,
            onClick = {
                showMenu.value = false;
                onDelete();
            },
            leadingIcon = `ComposableSingletons$SpeechListScreenKt`.lambda_44,
        );
    }
}
