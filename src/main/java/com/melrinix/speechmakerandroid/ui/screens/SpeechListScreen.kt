/*
 * Renders the speech library screen and two card composables for single speeches. SpeechListScreen
 * collects the view model's uiState as a State and keeps six remembered MutableState flags for
 * dialogs and menus. Helper builders receive both the State and the raw flag holders, while local
 * delegated vars read the same values, so the dialog blocks at the end of the screen react to
 * whichever side changes a flag. Width picks the layout: at 720dp or more a 220dp side rail holds
 * search, chips and a compact list beside the main list; narrower screens put the search field
 * inside the main list. ContinueRehearsingHeroCard and SpeechCard each work out a word count and a
 * minute estimate from the speech content, remembered against that content.
 */
package com.melrinix.speechmakerandroid.ui.screens

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Sort
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.FileUpload
import androidx.compose.material.icons.outlined.GraphicEq
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.Lightbulb
import androidx.compose.material.icons.outlined.ListAlt
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.PictureAsPdf
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.melrinix.speechmakerandroid.BuildConfig
import com.melrinix.speechmakerandroid.data.db.SpeechEntity
import com.melrinix.speechmakerandroid.ui.components.AudienceReviewerDialog
import com.melrinix.speechmakerandroid.ui.components.BannerAdComposable
import com.melrinix.speechmakerandroid.ui.components.PageHelpDialog
import com.melrinix.speechmakerandroid.ui.components.SpeechWriterDialog
import com.melrinix.speechmakerandroid.ui.components.TemplatePickerDialog
import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechListViewModel
import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechSortOrder
import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechSortType
import kotlinx.coroutines.launch

/**
 * Builds the whole library screen from viewModel.uiState and the navigation callbacks. Filtering,
 * sorting and loading are left to the view model; this function reads uiState fields and sends
 * user actions back. Both layout branches read the same fields, so a search or category change
 * updates the side rail and the main list together.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun SpeechListScreen(
    viewModel: SpeechListViewModel,
    onSelectSpeech: (Long) -> Unit,
    onEditSpeech: (Long) -> Unit,
    onCreateSpeech: () -> Unit,
    onViewRecordings: (speechId: Long) -> Unit,
    onOpenSettings: () -> Unit,
    onOpenProUpgrade: () -> Unit
) {
    // The same context is reused by the document import, the top bar actions and the list items.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The State object is kept next to the delegated uiState because several helpers take
    // uiStateDelegate. Passing the State instead of a value lets them read uiState at the moment
    // they run, not the value captured in this composition.
    val uiStateDelegate = viewModel.uiState.collectAsState()
    val uiState by uiStateDelegate

    // Each flag is a remembered MutableState delegated to a local var. The holder goes to helpers
    // and the var is read here, so both refer to one value. These use remember, not
    // rememberSaveable, so the flags reset when the activity is recreated.
    val showTemplateDialogState = remember { mutableStateOf(false) }
    var showTemplateDialog by showTemplateDialogState
    val showWriterDialogState = remember { mutableStateOf(false) }
    var showWriterDialog by showWriterDialogState
    val showAudienceReviewerDialogState = remember { mutableStateOf(false) }
    var showAudienceReviewerDialog by showAudienceReviewerDialogState
    // The sort and more-menu holders are passed only to SpeechListTopAppBarActions.
    val showSortMenuState = remember { mutableStateOf(false) }
    var showSortMenu by showSortMenuState
    val showMoreMenuState = remember { mutableStateOf(false) }
    var showMoreMenu by showMoreMenuState
    // The help flag's holder is also passed only to the top bar actions; the help dialog at the
    // end reads it.
    val showHelpDialogState = remember { mutableStateOf(false) }
    var showHelpDialog by showHelpDialogState

    // The snackbar host offers the undo after a speech is deleted.
    val snackbarHostState = remember { SnackbarHostState() }

    // Document Picker launcher
    val documentLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument()
    ) { uri: Uri? ->
        if (uri != null) {
            // The OpenDocument contract returns null when the picker closes without a choice, so
            // importDocument runs only for a real uri.
            viewModel.importDocument(context, uri, SelectSpeechCallback(onSelectSpeech), ShowPickerError(context))
        }
    }

    // The body is padded by the Scaffold's paddingValues so it starts below the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        // The app name sits above a subtitle that reflects the active search.
                        Text(
                            text = "SpeechMaker",
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.headlineSmall
                        )
                        // A blank query gives a fixed label; any non-blank query switches to the
                        // filtered count. Example: query "toast", category "Wedding" and 3 matches
                        // gives "3 results in Wedding"; with category "All" it gives "3 results".
                        Text(
                            text = if (uiState.searchQuery.isBlank()) "Your speeches"
                            else run {
                                // "All" is the sentinel for no category filter, so takeIf turns it
                                // into null and the elvis falls back to an empty suffix.
                                val label = uiState.selectedCategory.takeIf { it != "All" }?.let { " in $it" } ?: ""
                                "${uiState.filteredSpeeches.size} results$label"
                            },
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                },
                actions = {
                    SpeechListTopAppBarActions(
                        uiStateDelegate,
                        viewModel,
                        showHelpDialogState,
                        showSortMenuState,
                        showMoreMenuState,
                        onOpenSettings,
                        onOpenProUpgrade,
                        showTemplateDialogState,
                        showWriterDialogState,
                        showAudienceReviewerDialogState,
                        documentLauncher,
                        context
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface
                )
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                text = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The contentDescription gives this icon-only button its spoken label. The
                        // click goes to CreateSpeechAction, built from onOpenProUpgrade,
                        // onCreateSpeech and uiStateDelegate.
                        Icon(Icons.Filled.Add, contentDescription = "New speech")
                    }
                },
                icon = {},
                onClick = CreateSpeechAction(onOpenProUpgrade, onCreateSpeech, uiStateDelegate)
            )
        }
    ) { paddingValues ->
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // maxWidth is the width left after the Scaffold padding. For example, 800dp gives the
            // rail plus the main list, while 400dp gives the main list alone with its own search
            // field.
            val useSideRail = maxWidth >= 720.dp

            // With a single child, Arrangement.Start adds no gap. The 16dp spacing applies only
            // when the rail is present.
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = if (useSideRail) Arrangement.spacedBy(16.dp) else Arrangement.Start
            ) {
                if (useSideRail) {
                    // The rail has a fixed width and its own vertical scroll, so its search field,
                    // chips and compact list scroll apart from the main list.
                    Column(
                        modifier = Modifier
                            .padding(start = 16.dp, top = 12.dp, bottom = 12.dp)
                            .width(220.dp)
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // The banner shows to users without Pro or an ad unlock.
                        if (!uiState.isPro && !uiState.hasTargetedAdUnlock) {
                            // The ad property comes from BuildConfig, so each build variant
                            // supplies its own value.
                            BannerAdComposable(
                                propertyId = BuildConfig.ADMOB_PROPERTY_CODE,
                                modifier = Modifier.padding(top = 8.dp, bottom = 8.dp)
                            )
                        }

                        // In wide layouts this is the only search field, because the main list
                        // adds its own only when useSideRail is false. Both fields bind to
                        // uiState.searchQuery and onSearchQueryChange.
                        OutlinedTextField(
                            value = uiState.searchQuery,
                            onValueChange = viewModel::onSearchQueryChange,
                            label = { Text("Search") },
                            placeholder = { Text("Title, content, category") },
                            singleLine = true,
                            leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                            modifier = Modifier.fillMaxWidth()
                        )

                        // The heading and chips are skipped entirely when there are no categories.
                        if (uiState.allCategories.isNotEmpty()) {
                            Text(
                                text = "Filter by category",
                                style = MaterialTheme.typography.labelMedium,
                                fontWeight = FontWeight.SemiBold
                            )
                            // Chips are stacked vertically to fit the 220dp rail; the main list
                            // lays them out in a LazyRow instead.
                            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                // The "All" chip counts as selected whenever no filter is set, and
                                // tapping it selects "All" through categorySelectAction.
                                FilterChip(
                                    selected = uiState.selectedCategory == "All",
                                    onClick = categorySelectAction("All", viewModel),
                                    label = { CategoryChipText(uiState.selectedCategory == "All", "All") }
                                )
                                // Tapping the selected chip toggles back to "All"; tapping any
                                // other chip switches to that category. Example: with "Debate"
                                // selected, tapping "Debate" selects "All", and tapping "Toasts"
                                // selects "Toasts".
                                uiState.allCategories.forEach { category ->
                                    FilterChip(
                                        selected = uiState.selectedCategory == category,
                                        onClick = {
                                            viewModel.selectCategory(
                                                if (uiState.selectedCategory == category) "All" else category
                                            )
                                        },
                                        label = { CategoryChipText(uiState.selectedCategory == category, category) }
                                    )
                                }
                            }
                        }

                        // The clear button appears only while a category other than "All" is set.
                        if (uiState.selectedCategory != "All") {
                            TextButton(onClick = categorySelectAction("All", viewModel)) {
                                Text("Clear filter")
                            }
                        }

                        // The rail's count label text comes from speechListCountLabel, using the
                        // number of filtered speeches.
                        if (uiState.filteredSpeeches.isNotEmpty()) {
                            Text(
                                text = speechListCountLabel(uiState.filteredSpeeches.size),
                                style = MaterialTheme.typography.labelMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )

                            // A lazy list inside a verticalScroll parent needs a bounded height.
                            // heightIn caps it at 420dp, while shorter lists still take only the
                            // space they need.
                            LazyColumn(
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .heightIn(max = 420.dp)
                            ) {
                                // Keyed by speech id as in the main list, so ids in
                                // uiState.filteredSpeeches must be unique here too.
                                items(uiState.filteredSpeeches, key = SpeechIdSelector) { speech ->
                                    CompactSpeechRow(
                                        speech = speech,
                                        onClick = { onSelectSpeech(speech.id) },
                                        onViewRecordings = viewRecordingsAction(onViewRecordings, speech)
                                    )
                                }
                            }
                        } else {
                            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                                // The welcome state needs all three conditions: no speeches
                                // stored, a blank query and category "All". Any other empty result
                                // shows "No matches". Example: an empty database with the query
                                // "intro" still shows "No matches".
                                if (uiState.isEmptyDatabase && uiState.searchQuery.isBlank() && uiState.selectedCategory == "All") {
                                    // The template and writer buttons get the same flag holders
                                    // that the dialogs at the end of this function read, together
                                    // with onOpenProUpgrade.
                                    WelcomeEmptyState(
                                        onCreateSpeech = CreateSpeechAction(onOpenProUpgrade, onCreateSpeech, uiStateDelegate),
                                        onUseTemplate = templateAccessAction(uiStateDelegate, showTemplateDialogState, onOpenProUpgrade),
                                        onWriteSpeech = writerAccessAction(uiStateDelegate, showWriterDialogState, onOpenProUpgrade),
                                    )
                                } else {
                                    // Shown when a search or category leaves nothing to display.
                                    Text(
                                        "No matches",
                                        color = MaterialTheme.colorScheme.onSurfaceVariant
                                    )
                                }
                            }
                        }
                    }
                }

                // The main list is always shown and takes whatever width the rail leaves. Its top
                // padding is 8dp while a category filter is active and 16dp otherwise. The 96dp
                // bottom padding keeps the last item clear of the floating button.
                LazyColumn(
                    contentPadding = PaddingValues(
                        start = 16.dp,
                        end = 16.dp,
                        top = if (uiState.selectedCategory != "All") 8.dp else 16.dp,
                        bottom = 96.dp,
                    ),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    modifier = Modifier.fillMaxSize()
                ) {
                    // The banner has its own first item. For Pro users, or users with the ad
                    // unlock, that item is emitted with no content.
                    item {
                        if (!uiState.isPro && !uiState.hasTargetedAdUnlock) {
                            BannerAdComposable(
                                propertyId = BuildConfig.ADMOB_PROPERTY_CODE,
                                modifier = Modifier.padding(vertical = 8.dp)
                            )
                        }
                    }

                    // The trial's state: its days left while it runs, the ended card once it is over.
                    if (uiState.isTrialExpired) {
                        // isTrialExpired is tested first and without an isPro check, so the
                        // expired card shows whenever that flag is true. The days-left banner
                        // needs both not Pro and an active trial.
                        item { Card { SpeechListCardContent(onOpenProUpgrade, uiStateDelegate) } }
                    } else if (!uiState.isPro && uiState.isTrialActive) {
                        item { TrialBannerContent(uiStateDelegate, onOpenProUpgrade) }
                    }

                    // In narrow layouts the search field is a list item, so it scrolls away with
                    // the speeches.
                    if (!useSideRail) {
                        item {
                            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                Box(modifier = Modifier.weight(1f)) {
                                    OutlinedTextField(
                                        value = uiState.searchQuery,
                                        onValueChange = viewModel::onSearchQueryChange,
                                        label = { Text("Search") },
                                        placeholder = { Text("Title, content, category") },
                                        singleLine = true,
                                        leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                                        modifier = Modifier.fillMaxWidth()
                                    )
                                }
                            } // Row closing
                        } // item closing
                    }

                    // Unlike the search field, this chip row is not gated on useSideRail.
                    item {
                        if (uiState.allCategories.isNotEmpty()) {
                            LazyRow(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // "All" is its own leading item, so it stays first, ahead of the
                                // categories in view model order.
                                item {
                                    FilterChip(
                                        selected = uiState.selectedCategory == "All",
                                        onClick = categorySelectAction("All", viewModel),
                                        label = { CategoryChipText(uiState.selectedCategory == "All", "All") }
                                    )
                                }
                                // This uses the same toggle as the rail chips. These items have no
                                // key, so the LazyRow tracks them by position.
                                items(uiState.allCategories) { category ->
                                    FilterChip(
                                        selected = uiState.selectedCategory == category,
                                        onClick = {
                                            if (uiState.selectedCategory == category) {
                                                viewModel.selectCategory("All")
                                            } else {
                                                viewModel.selectCategory(category)
                                            }
                                        },
                                        label = { CategoryChipText(uiState.selectedCategory == category, category) }
                                    )
                                }
                            }
                        }
                    }

                    item {
                        // The wording differs from the rail's "Clear filter", but the action is
                        // the same: it selects "All".
                        if (uiState.selectedCategory != "All") {
                            TextButton(onClick = categorySelectAction("All", viewModel)) {
                                Text("Clear category filter")
                            }
                        }
                    }

                    // An empty result replaces the heading and rows with one centered item.
                    if (uiState.filteredSpeeches.isEmpty()) {
                        item {
                            // fillParentMaxSize sizes the box to the list's viewport, so the
                            // message is centered on screen instead of tucked under the chips.
                            Box(
                                modifier = Modifier.fillParentMaxSize(),
                                contentAlignment = Alignment.Center
                            ) {
                                if (uiState.isEmptyDatabase && uiState.searchQuery.isBlank() && uiState.selectedCategory == "All") {
                                    WelcomeEmptyState(
                                        onCreateSpeech = CreateSpeechAction(onOpenProUpgrade, onCreateSpeech, uiStateDelegate),
                                        onUseTemplate = templateAccessAction(uiStateDelegate, showTemplateDialogState, onOpenProUpgrade),
                                        onWriteSpeech = writerAccessAction(uiStateDelegate, showWriterDialogState, onOpenProUpgrade)
                                    )
                                } else {
                                    Text("No matches", color = MaterialTheme.colorScheme.onSurfaceVariant)
                                }
                            }
                        }
                    } else {
                        // The heading is added only when at least one speech matches.
                        item {
                            Text(
                                "Your speeches",
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.Bold
                            )
                        }

                        // SpeechListItems is called inside the LazyColumn builder with
                        // uiState.recentSpeech and the filtered list. It also receives scope and
                        // snackbarHostState, because showSnackbar is a suspend call and a click
                        // handler needs a coroutine scope to make it.
                        SpeechListItems(uiState.recentSpeech, uiState.filteredSpeeches, uiStateDelegate, onEditSpeech, viewModel, onSelectSpeech, scope, snackbarHostState, onViewRecordings, onOpenProUpgrade, context)
                    }
                }
            }
        }
    }

    // Each dialog is composed only while its flag is true, and onDismiss is the only place here
    // that clears the flag. A chosen template goes to createSpeechFromTemplate with an
    // EditSpeechCallback built from onEditSpeech.
    if (showTemplateDialog) {
        TemplatePickerDialog(
            onDismiss = { showTemplateDialog = false },
            onTemplateSelected = { template ->
                viewModel.createSpeechFromTemplate(template, EditSpeechCallback(onEditSpeech))
            }
        )
    }

    // A chosen draft goes to createSpeechFromDraft with an EditSpeechCallbackAlt built from
    // onEditSpeech.
    if (showWriterDialog) {
        SpeechWriterDialog(
            onDismiss = { showWriterDialog = false },
            onDraftSelected = { draft ->
                viewModel.createSpeechFromDraft(draft, EditSpeechCallbackAlt(onEditSpeech))
            }
        )
    }

    // This flag's holder is passed only to SpeechListTopAppBarActions.
    if (showAudienceReviewerDialog) {
        AudienceReviewerDialog(
            onDismiss = { showAudienceReviewerDialog = false }
        )
    }

    if (showHelpDialog) {
        // The tips are fixed strings, rebuilt on each recomposition while the help dialog is open.
        val tips = listOf(
            "Tap the green Prompter button on any card to launch the scrolling teleprompter immediately.",
            "Tap the Soundwave icon on any speech to review previous practice takes and audio recordings.",
            "Use the Search bar or Filter Chips to quickly locate speeches by category, author, or keyword.",
            "Tap the + button to create a new speech, start from an educational template, or use the Speech Writer assistant.",
            "Tap the 3 dots on any speech to export as a formatted PDF or share with a coach or teacher."
        )
        PageHelpDialog(
            title = "Speech Library & Speeches Guide",
            description = "Manage, organize, and practice your entire speech collection. From grade school Show & Tell presentations to college debates and professional keynote addresses, SpeechMaker provides powerful teleprompter and rehearsal tools for speakers of all ages (7 to 115).",
            guideTips = tips,
            manualUrl = "https://vendor.example/manual/speechmaker-android#3-speech-management-and-the-speech-list",
            onDismiss = { showHelpDialog = false }
        )
    }
}

/**
 * Highlights one speech with Resume and Edit buttons. A tap anywhere on the card calls onResume,
 * the same as the Resume button. The caller's modifier comes first, with fillMaxWidth and
 * clickable chained after it.
 */
@Composable
fun ContinueRehearsingHeroCard(
    speech: SpeechEntity,
    onResume: () -> Unit,
    onEdit: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Splitting on runs of whitespace gives an empty first token when content starts with
    // whitespace, and empty content splits to one empty string. The isNotBlank filter drops these,
    // so empty content counts 0 words. Keying remember on content means the count is redone only
    // when the text changes.
    val wordCount = remember(speech.content) {
        speech.content.split("\\s+".toRegex()).count { it.isNotBlank() }
    }
    // Assumes 130 words per minute, truncates, and never shows less than 1. Examples: 0 words
    // gives 1, 200 words gives 1.53 and so 1, and 390 words gives 3.
    val minutes = remember(wordCount) { maxOf(1, (wordCount / 130.0).toInt()) }

    Card(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onResume),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.65f),
        ),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(18.dp),
        ) {
            // SpaceBetween puts the tag at the left edge and the stats at the right.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = MaterialTheme.colorScheme.primary,
                ) {
                    Text(
                        text = "Continue rehearsing",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onPrimary,
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                    )
                }
                // Example: 200 words renders as "200 words • ~1 min".
                Text(
                    text = "$wordCount words • ~$minutes min",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.8f),
                )
            }
            Spacer(Modifier.height(10.dp))
            // maxLines = 1 cuts a long title to one line.
            Text(
                text = speech.title,
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
            // Blank author or date values are dropped before joining, so a single value shows with
            // no separator and two blanks hide the line.
            val byline = listOf(speech.author, speech.speechDate).filter { it.isNotBlank() }
            if (byline.isNotEmpty()) {
                Text(
                    text = byline.joinToString(" • "),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.75f),
                    maxLines = 1,
                )
            }
            Spacer(Modifier.height(14.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Both buttons use the same compact padding and sit side by side, 10dp apart.
                Button(
                    onClick = onResume,
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                ) {
                    Text("Resume")
                }
                OutlinedButton(
                    onClick = onEdit,
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                ) {
                    Text("Edit")
                }
            }
        }
    }
}

/**
 * Full list card for one speech. Every action comes in as a callback, and the only state the card
 * keeps is the overflow menu's expanded flag. The card body and the Prompter button both call
 * onClick; edit, recordings and the menu entries each have their own callback.
 */
@Composable
fun SpeechCard(
    speech: SpeechEntity,
    onClick: () -> Unit,
    onEdit: () -> Unit,
    onViewRecordings: () -> Unit,
    onSharePdf: () -> Unit,
    onShareText: () -> Unit,
    onDelete: () -> Unit
) {
    // The holder itself, not its value, goes to ShowMenuAction, HideMenuAction and
    // SpeechCardMenuContent, so all three share one expanded flag.
    val showMenu = remember { mutableStateOf(false) }

    // Same whitespace count as the hero card, so empty content gives 0 words.
    val wordCount = remember(speech.content) {
        speech.content.split("\\s+".toRegex()).count { it.isNotBlank() }
    }
    // Same 130-words-per-minute estimate with a floor of 1. For example, 260 words gives 2
    // minutes.
    val estimatedMinutes = remember(wordCount) {
        maxOf(1, (wordCount / 130.0).toInt())
    }
    // A case-insensitive search for the opening of three bracketed cues. Only the bracket and word
    // are matched, so "[pause 2s]" or "[Look up here]" both count, and any one is enough to show
    // the "Stage cues" tag.
    val hasStageDirections = remember(speech.content) {
        speech.content.contains("[PAUSE", ignoreCase = true) ||
                speech.content.contains("[LOOK UP", ignoreCase = true) ||
                speech.content.contains("[SMILE", ignoreCase = true)
    }

    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
        )
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the title the width left over after the edit and menu buttons,
                // so a long title is clipped instead of pushing them out.
                Text(
                    text = speech.title,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    modifier = Modifier.weight(1f)
                )
                Row {
                    IconButton(onClick = onEdit) {
                        Icon(Icons.Outlined.Edit, contentDescription = "Edit speech")
                    }
                    // The Box anchors the DropdownMenu to the overflow button.
                    Box {
                        IconButton(onClick = ShowMenuAction(showMenu)) {
                            Icon(Icons.Filled.MoreVert, contentDescription = "More options")
                        }
                        DropdownMenu(
                            expanded = showMenu.value,
                            onDismissRequest = HideMenuAction(showMenu)
                        ) {
                            // SpeechCardMenuContent returns a function value. It is built from the
                            // action callbacks and showMenu, then invoked at once with the
                            // DropdownMenu's receiver passed as this.
                            SpeechCardMenuContent(onClick, onEdit, onViewRecordings, onSharePdf, onShareText, onDelete, showMenu)(this)
                        }
                    }
                }
            }

            // The outer check skips both the byline and its spacer when author and date are blank.
            if (speech.author.isNotBlank() || speech.speechDate.isNotBlank()) {
                val byline = listOf(speech.author, speech.speechDate).filter { it.isNotBlank() }
                Text(
                    text = byline.joinToString(" • "),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1
                )
                Spacer(Modifier.height(6.dp))
            }

            // Newlines become spaces and the ends are trimmed before the first 120 characters are
            // taken, so the preview reads as one line of prose.
            val preview = remember(speech.content) {
                speech.content.replace("\n", " ").trim().take(120)
            }
            // Blank or whitespace-only content hides the preview and its spacer.
            if (preview.isNotBlank()) {
                // The ellipsis test uses the original content length, not the flattened preview.
                // Example: 150 characters shows the first 120 plus "...", while exactly 120 shows
                // no ellipsis.
                Text(
                    text = if (speech.content.length > 120) "$preview..." else preview,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.85f),
                    maxLines = 2
                )
                Spacer(Modifier.height(10.dp))
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Surface(
                            shape = RoundedCornerShape(8.dp),
                            color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.7f)
                        ) {
                            // SpeechCardStats returns a composable lambda, called right here
                            // inside the Surface with the counts computed above.
                            SpeechCardStats(wordCount, estimatedMinutes)()
                        }
                        // The button is sized to 26dp so it fits beside the stats chip.
                        IconButton(onClick = onViewRecordings, modifier = Modifier.size(26.dp)) {
                            Icon(Icons.Outlined.GraphicEq, contentDescription = "View practice recordings")
                        }
                    }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // No tag is shown for a blank category or for "Speeches".
                        if (speech.category.isNotBlank() && speech.category != "Speeches") {
                            Surface(
                                shape = RoundedCornerShape(8.dp),
                                color = MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.8f)
                            ) {
                                Text(
                                    text = speech.category,
                                    style = MaterialTheme.typography.labelSmall,
                                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                    color = MaterialTheme.colorScheme.onSecondaryContainer
                                )
                            }
                        }
                        if (hasStageDirections) {
                            Surface(
                                shape = RoundedCornerShape(8.dp),
                                color = MaterialTheme.colorScheme.tertiaryContainer.copy(alpha = 0.7f)
                            ) {
                                Text(
                                    text = "Stage cues",
                                    style = MaterialTheme.typography.labelSmall,
                                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                    color = MaterialTheme.colorScheme.onTertiaryContainer
                                )
                            }
                        }
                    }
                }

                // Green "Prompter" button that opens the speech
                Surface(
                    onClick = onClick,
                    shape = RoundedCornerShape(20.dp),
                    color = Color(0xFFE8F5E9),
                    border = BorderStroke(1.dp, Color(0xFFA5D6A7)),
                    modifier = Modifier.padding(start = 8.dp)
                ) {
                    // The Prompter pill uses the same onClick as tapping the card itself.
                    Text(
                        text = "Prompter",
                        style = MaterialTheme.typography.labelLarge,
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
                    )
                }
            }
        }
    }
}
