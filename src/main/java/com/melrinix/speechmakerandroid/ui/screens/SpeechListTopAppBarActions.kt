/*
 * Draws the speech list's top bar actions from state the caller owns: dialog and menu flags come
 * in as MutableState and are only flipped here, while search and sort choices go through
 * SpeechListViewModel. Which actions appear depends on uiState, read during composition, so a
 * change there recomposes the row. The sort and overflow menus each pair an icon with a
 * DropdownMenu whose expanded value is a flag that the icon's action sets and that dismissal or
 * any item click clears. The menus' items live in SortMenuContent and MoreMenuContent, and every
 * item closes its own menu when clicked.
 */
package com.melrinix.speechmakerandroid.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.FileUpload
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.Lightbulb
import androidx.compose.material.icons.outlined.ListAlt
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechListUiState
import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechListViewModel
import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechSortOrder
import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechSortType

/**
 * Top app bar actions of the speech list: a close button while searching,
 * otherwise search, help, sort menu, upgrade, audience reviewer, settings and the "more" menu.
 */
@Composable
fun RowScope.SpeechListTopAppBarActions(
    uiState: State<SpeechListUiState>,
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
    // Reading uiState.value here subscribes this composable to the state, so a change in
    // isSearchActive recomposes the bar and swaps between the two layouts.
    if (uiState.value.isSearchActive) {
        // Created anew on each composition, not remembered
        IconButton(onClick = CloseSearchAction(viewModel)) {
            Icon(Icons.Default.Close, contentDescription = "Close search")
        }
        // Returning here skips all other actions, so while searching the row holds only the close
        // button.
        return
    }

    // SearchAction only asks the view model to turn search on; the bar changes once uiState
    // reports isSearchActive as true.
    IconButton(onClick = SearchAction(viewModel)) {
        Icon(Icons.Default.Search, contentDescription = "Search speeches")
    }
    // remember without keys keeps the first action instance, bound to the showHelpDialog state
    // passed in the first composition; the same holds for the menu actions below, so these
    // MutableState objects must stay the same across recompositions.
    IconButton(onClick = remember { ShowHelpDialogAction(showHelpDialog) }) {
        Icon(
            Icons.Outlined.HelpOutline,
            contentDescription = "Help guide",
            tint = MaterialTheme.colorScheme.primary
        )
    }
    // The Box makes the icon and its DropdownMenu share a parent, which is what the menu positions
    // itself against, so it opens under the sort icon.
    Box {
        IconButton(onClick = remember { ShowMenuAction(showSortMenu) }) {
            Icon(
                Icons.AutoMirrored.Filled.Sort,
                contentDescription = "Sort & Order",
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        // expanded follows showSortMenu, which the sort items also set to false, since the same
        // state is passed into SortMenuContent.
        DropdownMenu(
            expanded = showSortMenu.value,
            onDismissRequest = remember { HideMenuAction(showSortMenu) }
        ) {
            SortMenuContent(viewModel, showSortMenu, uiState)
        }
    }
    // ProUpgradeAction is not remembered, so a new instance wraps onOpenProUpgrade on each
    // composition.
    IconButton(onClick = ProUpgradeAction(onOpenProUpgrade)) {
        Icon(
            Icons.Outlined.VerifiedUser,
            contentDescription = "Upgrade to PRO",
            tint = Color(0xFFD4AF37),
            modifier = Modifier.size(24.dp)
        )
    }
    // Sets the same flag as the overflow menu's Ask Audience Reviewer item, so both entry points
    // open one dialog that the caller shows.
    IconButton(onClick = { showAudienceReviewerDialog.value = true }) {
        Icon(
            Icons.Outlined.Person,
            contentDescription = "Ask Audience Reviewer",
            tint = MaterialTheme.colorScheme.primary
        )
    }
    // onOpenSettings is passed straight through as the click handler, with no wrapper.
    IconButton(onClick = onOpenSettings) {
        Icon(
            Icons.Outlined.Settings,
            contentDescription = "App Settings",
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
    Box {
        IconButton(onClick = remember { ShowMenuAction(showMoreMenu) }) {
            Icon(Icons.Filled.MoreVert, contentDescription = "More options")
        }
        DropdownMenu(
            expanded = showMoreMenu.value,
            onDismissRequest = remember { HideMenuAction(showMoreMenu) }
        ) {
            // Arguments are positional and must follow MoreMenuContent's parameter order; three
            // MutableState<Boolean> flags sit side by side, so swapping two of them still compiles
            // but opens the wrong dialog.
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

// Closing search also clears the query, so the full list returns.
internal fun CloseSearchAction(viewModel: SpeechListViewModel): () -> Unit = {
    viewModel.setSearchActive(false)
}

/**
 * A new lambda on each call; it captures viewModel and reads nothing else.
 */
internal fun SearchAction(viewModel: SpeechListViewModel): () -> Unit = { viewModel.setSearchActive(true) }

/** The sort menu's items; each choice closes the menu. */
@Composable
internal fun ColumnScope.SortMenuContent(
    viewModel: SpeechListViewModel,
    showSortMenu: MutableState<Boolean>,
    uiState: State<SpeechListUiState>
) {
    // The first three items set the sort type; each one calls the view model first and then clears
    // showSortMenu, so the menu closes right after the choice.
    DropdownMenuItem(
        text = { Text("Date modified") },
        onClick = {
            viewModel.setSort(SpeechSortType.LAST_MODIFIED)
            showSortMenu.value = false
        },
        leadingIcon = {
            if (uiState.value.sortType == SpeechSortType.LAST_MODIFIED) {
                // The check is drawn only for the item whose type matches uiState; with sortType
                // CREATION_DATE, only "Date created" gets it.
                Icon(Icons.Filled.Check, contentDescription = null)
            }
        }
    )
    DropdownMenuItem(
        text = { Text("Date created") },
        onClick = {
            viewModel.setSort(SpeechSortType.CREATION_DATE)
            showSortMenu.value = false
        },
        leadingIcon = {
            if (uiState.value.sortType == SpeechSortType.CREATION_DATE) {
                Icon(Icons.Filled.Check, contentDescription = null)
            }
        }
    )
    DropdownMenuItem(
        text = { Text("Manual order") },
        onClick = {
            viewModel.setSort(SpeechSortType.MANUAL)
            showSortMenu.value = false
        },
        leadingIcon = {
            if (uiState.value.sortType == SpeechSortType.MANUAL) {
                Icon(Icons.Filled.Check, contentDescription = null)
            }
        }
    )
    // The divider separates two independent choices: a sort type above and an order below, each
    // with its own check mark.
    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
    // Order items call setOrder, leaving the sort type alone; with MANUAL and DESCENDING chosen,
    // "Manual order" and "Newest first" both show a check.
    DropdownMenuItem(
        text = { Text("Newest first") },
        onClick = {
            viewModel.setOrder(SpeechSortOrder.DESCENDING)
            showSortMenu.value = false
        },
        leadingIcon = {
            if (uiState.value.sortOrder == SpeechSortOrder.DESCENDING) {
                Icon(Icons.Filled.Check, contentDescription = null)
            }
        }
    )
    DropdownMenuItem(
        text = { Text("Oldest first") },
        onClick = {
            viewModel.setOrder(SpeechSortOrder.ASCENDING)
            showSortMenu.value = false
        },
        leadingIcon = {
            if (uiState.value.sortOrder == SpeechSortOrder.ASCENDING) {
                Icon(Icons.Filled.Check, contentDescription = null)
            }
        }
    )
}

/** The overflow menu's items; creating from a template or the assistant needs full access. */
@Composable
internal fun ColumnScope.MoreMenuContent(
    onOpenProUpgrade: () -> Unit,
    showMoreMenu: MutableState<Boolean>,
    showTemplateDialog: MutableState<Boolean>,
    showWriterDialog: MutableState<Boolean>,
    showAudienceReviewerDialog: MutableState<Boolean>,
    documentPickerLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    uiState: State<SpeechListUiState>,
    context: Context
) {
    // The menu closes first; then templateAccessAction is built and called at once, so each click
    // gets a fresh action made from the current uiState, showTemplateDialog and onOpenProUpgrade.
    DropdownMenuItem(
        text = { Text("Create from template") },
        onClick = {
            showMoreMenu.value = false
            templateAccessAction(uiState, showTemplateDialog, onOpenProUpgrade)()
        },
        leadingIcon = { Icon(Icons.Outlined.ListAlt, contentDescription = null) }
    )
    // Same pattern as the template item, with writerAccessAction and showWriterDialog deciding
    // what the click opens.
    DropdownMenuItem(
        text = { Text("Speech Assistant") },
        onClick = {
            showMoreMenu.value = false
            writerAccessAction(uiState, showWriterDialog, onOpenProUpgrade)()
        },
        leadingIcon = { Icon(Icons.Outlined.AutoAwesome, contentDescription = null) }
    )
    // The array is the MIME filter handed to the launcher; the result comes back to whatever
    // callback the caller registered the launcher with, not to this menu.
    DropdownMenuItem(
        text = { Text("Import Document (txt, pdf, json)") },
        onClick = {
            showMoreMenu.value = false
            documentPickerLauncher.launch(
                arrayOf(
                    "text/plain",
                    "application/pdf",
                    "application/json",
                    "text/html",
                    "application/octet-stream"
                )
            )
        },
        leadingIcon = { Icon(Icons.Outlined.FileUpload, contentDescription = null) }
    )
    // An ACTION_VIEW intent with a web Uri is started through the passed context, so the page
    // opens in whichever app handles such links.
    DropdownMenuItem(
        text = { Text("Online Speech Library") },
        onClick = {
            showMoreMenu.value = false
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/speeches/"))
            )
        },
        leadingIcon = { Icon(Icons.Outlined.Language, contentDescription = null) }
    )
    DropdownMenuItem(
        text = { Text("Tips for effective speeches") },
        onClick = {
            showMoreMenu.value = false
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/articles/effective-speech-tips/"))
            )
        },
        leadingIcon = { Icon(Icons.Outlined.Lightbulb, contentDescription = null) }
    )
    // Duplicates the top bar's person icon; both only set showAudienceReviewerDialog to true.
    DropdownMenuItem(
        text = { Text("Ask Audience Reviewer") },
        onClick = {
            showMoreMenu.value = false
            showAudienceReviewerDialog.value = true
        },
        leadingIcon = { Icon(Icons.Outlined.Person, contentDescription = null) }
    )
}
