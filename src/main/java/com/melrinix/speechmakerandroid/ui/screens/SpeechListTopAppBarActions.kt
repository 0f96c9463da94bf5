package com.melrinix.speechmakerandroid.ui.screens

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechListUiState
import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechListViewModel

/**
 * Top app bar actions of the speech list: a close button while searching,
 * otherwise search, help, sort menu, settings and the "more" menu.
 */
@Composable
fun RowScope.SpeechListTopAppBarActions(
    uiState: androidx.compose.runtime.State<SpeechListUiState>,
    viewModel: SpeechListViewModel,
    showHelpDialog: MutableState<Boolean>,
    showSortMenu: MutableState<Boolean>,
    showMoreMenu: MutableState<Boolean>,
    onOpenSettings: () -> Unit,
    onOpenProUpgrade: () -> Unit,
    showTemplateDialog: MutableState<Boolean>,
    showWriterDialog: MutableState<Boolean>,
    showAudienceReviewerDialog: MutableState<Boolean>,
    documentPickerLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    context: Context
) {
    // While searching, only the close button is composed. The early return skips every other
    // action and both menus.
    if (uiState.value.isSearchActive) {
        // Created anew on each composition, not remembered
        IconButton(onClick = CloseSearchAction(viewModel, uiState)) {
            Icon(Icons.Default.Close, contentDescription = null)
        }
        return
    }

    // This is not remembered, so a new SearchAction is built on each composition.
    IconButton(onClick = SearchAction(viewModel)) {
        Icon(Icons.Default.Search, contentDescription = null)
    }
    // remember has no keys, so the action keeps the showHelpDialog state from the first
    // composition even if a different one is passed later. The sort and more menu actions below
    // work the same way.
    IconButton(onClick = remember { ShowHelpDialogAction(showHelpDialog) }) {
        Icon(Icons.Default.HelpOutline, contentDescription = null)
    }
    // The Box anchors the DropdownMenu, so the menu opens at this icon button.
    Box {
        IconButton(onClick = remember { ShowSortMenuAction(showSortMenu) }) {
            Icon(Icons.AutoMirrored.Filled.Sort, contentDescription = null)
        }
        // Visibility follows showSortMenu. Taps outside the menu and the back key go through
        // onDismissRequest.
        DropdownMenu(
            expanded = showSortMenu.value,
            onDismissRequest = remember { HideSortMenuAction(showSortMenu) }
        ) {
            SortMenuContent(viewModel, showSortMenu, uiState)
        }
    }
    IconButton(onClick = onOpenSettings) {
        Icon(Icons.Default.Settings, contentDescription = null)
    }
    Box {
        IconButton(onClick = remember { ShowMoreMenuAction(showMoreMenu) }) {
            Icon(Icons.Default.MoreVert, contentDescription = null)
        }
        DropdownMenu(
            expanded = showMoreMenu.value,
            onDismissRequest = remember { HideMoreMenuAction(showMoreMenu) }
        ) {
            MoreMenuContent(
                onOpenProUpgrade,
                showMoreMenu,
                showTemplateDialog,
                showWriterDialog,
                showAudienceReviewerDialog,
                documentPickerLauncher,
                uiState,
                context
            )
        }
    }
}
