/*
 * Supplies the four entries of the prompter top bar's overflow menu, laid out in the caller's
 * column scope. Every entry follows the same order: it clears the caller-owned showMoreMenu flag,
 * then calls the caller's lambda, so this code holds no state of its own. The theme entry reads
 * isDarkTheme to pick its label and icon.
 */
package com.melrinix.speechmakerandroid.ui.prompter

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.melrinix.speechmakerandroid.R

// Content of the top bar's "more" dropdown menu; each item closes the menu and runs its action.
@Composable
internal fun ColumnScope.PrompterTopBarMoreMenu(
    onOpenRecordings: () -> Unit,
    onEdit: () -> Unit,
    onExportPdf: () -> Unit,
    onToggleTheme: () -> Unit,
    showMoreMenu: MutableState<Boolean>,
    isDarkTheme: Boolean
) {
    // Each onClick is remembered and keyed only on its callback, so a new lambda is built only
    // when the caller passes a different callback; showMoreMenu is captured, not used as a key.
    DropdownMenuItem(
        text = { Text(stringResource(R.string.recordings)) },
        onClick = remember(onOpenRecordings) {
            {
                // Clearing the flag first means the menu is already marked closed before the
                // callback runs, even if that callback throws.
                showMoreMenu.value = false
                onOpenRecordings()
            }
        },
        leadingIcon = {
            Icon(
                Icons.Default.Mic,
                contentDescription = stringResource(R.string.content_description_recordings)
            )
        }
    )
    // A null contentDescription makes the edit icon decorative, so accessibility services announce
    // only the item's text.
    DropdownMenuItem(
        text = { Text(stringResource(R.string.edit)) },
        onClick = remember(onEdit) {
            {
                showMoreMenu.value = false
                onEdit()
            }
        },
        leadingIcon = {
            Icon(Icons.Default.Edit, contentDescription = null)
        }
    )
    DropdownMenuItem(
        text = { Text(stringResource(R.string.action_export_pdf)) },
        onClick = remember(onExportPdf) {
            {
                showMoreMenu.value = false
                onExportPdf()
            }
        },
        leadingIcon = {
            Icon(
                Icons.Default.PictureAsPdf,
                contentDescription = stringResource(R.string.content_description_export_pdf)
            )
        }
    )
    // Label and icon name the theme a tap switches to: when isDarkTheme is true it shows the
    // light-theme string and LightMode icon, otherwise the dark ones.
    DropdownMenuItem(
        text = {
            Text(
                if (isDarkTheme) stringResource(R.string.theme_light)
                else stringResource(R.string.theme_dark)
            )
        },
        onClick = remember(onToggleTheme) {
            {
                showMoreMenu.value = false
                onToggleTheme()
            }
        },
        leadingIcon = {
            Icon(
                if (isDarkTheme) Icons.Default.LightMode
                else Icons.Default.DarkMode,
                contentDescription = null
            )
        }
    )
}
