/*
 * Builds the items of a speech card's dropdown menu. Each item first sets the shared showMenu
 * state to false and then runs its own callback. The caller passes in the same MutableState it
 * uses to show the menu, so clearing it here is what hides that menu. Dividers split the items
 * into three groups: opening, editing and recordings; PDF and text export; and delete.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.GraphicEq
import androidx.compose.material.icons.outlined.PictureAsPdf
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * The callbacks are held as given and run only from item clicks. Each one runs after showMenu is
 * set to false, so a callback that navigates or opens a dialog starts with the menu state already
 * cleared.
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
        // Labels are fixed English strings and icons pass a null content description, so screen
        // readers announce only the label text.
        DropdownMenuItem(text = { Text("Open in Teleprompter") }, onClick = {
            showMenu.value = false;
            onClick();
        }, leadingIcon = { Icon(Icons.Filled.Description, contentDescription = null) });
        DropdownMenuItem(text = { Text("Edit speech") }, onClick = {
            showMenu.value = false;
            onEdit();
        }, leadingIcon = { Icon(Icons.Outlined.Edit, contentDescription = null) });
        DropdownMenuItem(text = { Text("View practice recordings") }, onClick = {
            showMenu.value = false;
            onViewRecordings();
        }, leadingIcon = { Icon(Icons.Outlined.GraphicEq, contentDescription = null) });
        HorizontalDivider();
        DropdownMenuItem(text = { Text("Export as PDF") }, onClick = {
            showMenu.value = false;
            onSharePdf();
        }, leadingIcon = { Icon(Icons.Outlined.PictureAsPdf, contentDescription = null) });
        DropdownMenuItem(text = { Text("Share text document") }, onClick = {
            showMenu.value = false;
            onShareText();
        }, leadingIcon = { Icon(Icons.Outlined.Share, contentDescription = null) });
        HorizontalDivider();
        // Delete tints both its label and its icon with the theme's error color, setting it apart
        // from the other actions.
        DropdownMenuItem(
            text = { Text("Delete speech", color = MaterialTheme.colorScheme.error) },
            onClick = {
                showMenu.value = false;
                onDelete();
            },
            leadingIcon = {
                Icon(Icons.Filled.Delete, contentDescription = null, tint = MaterialTheme.colorScheme.error)
            },
        );
    }
}
