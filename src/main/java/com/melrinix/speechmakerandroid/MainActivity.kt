package com.melrinix.speechmakerandroid

import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melrinix.speechmakerandroid.ui.components.ProUpgradeDialog
import com.melrinix.speechmakerandroid.ui.screens.PrompterScreen
import com.melrinix.speechmakerandroid.ui.screens.RecordingsScreen
import com.melrinix.speechmakerandroid.ui.screens.SettingsScreen
import com.melrinix.speechmakerandroid.ui.screens.SpeechEditorScreen
import com.melrinix.speechmakerandroid.ui.screens.SpeechListScreen
import com.melrinix.speechmakerandroid.ui.theme.SpeechMakerTheme
import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechMakerViewModelFactory

/** The app's screens; each shown screen is one entry of MainActivity's back stack. */
sealed interface Route {
    data object List : Route
    data class Editor(val speechId: Long) : Route
    data class Prompter(val speechId: Long, val armRecord: Boolean = false) : Route
    data class Recordings(val speechId: Long) : Route
    data object Settings : Route
}

/**
 * The launcher activity: shows the route on top of a plain back stack and navigates as the
 * screens' callbacks ask. Back pops one screen; on the list it leaves the app.
 */
class MainActivity : FragmentActivity() {

    /** One back-stack entry; its screen's ViewModels live until it is popped. */
    private class Entry(val route: Route) : ViewModelStoreOwner {
        override val viewModelStore = ViewModelStore()
    }

    private val backStack = mutableStateListOf(Entry(Route.List))

    private fun navigate(route: Route) {
        backStack.add(Entry(route))
    }

    private fun back() {
        if (backStack.size > 1) backStack.removeAt(backStack.lastIndex).viewModelStore.clear() else finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = application as SpeechMakerApplication
        setContent {
            SpeechMakerTheme {
                var showProUpgrade by remember { mutableStateOf(false) }
                BackHandler(enabled = backStack.size > 1) { back() }
                val entry = backStack.last()
                CompositionLocalProvider(LocalViewModelStoreOwner provides entry) {
                    when (val route = entry.route) {
                        Route.List -> SpeechListScreen(
                            viewModel = viewModel(key = "list", factory = SpeechMakerViewModelFactory(app)),
                            onSelectSpeech = { navigate(Route.Prompter(it)) },
                            onEditSpeech = { navigate(Route.Editor(it)) },
                            onCreateSpeech = { navigate(Route.Editor(0L)) },
                            onViewRecordings = { navigate(Route.Recordings(it)) },
                            onOpenSettings = { navigate(Route.Settings) },
                            onOpenProUpgrade = { showProUpgrade = true }
                        )
                        is Route.Editor -> SpeechEditorScreen(
                            viewModel = viewModel(key = "editor-${route.speechId}", factory = SpeechMakerViewModelFactory(app, route.speechId)),
                            onBack = ::back,
                            onLaunchPrompter = { navigate(Route.Prompter(it)) }
                        )
                        is Route.Prompter -> PrompterScreen(
                            viewModel = viewModel(key = "prompter-${route.speechId}", factory = SpeechMakerViewModelFactory(app, route.speechId)),
                            armRecord = route.armRecord,
                            onBack = ::back,
                            onEdit = { navigate(Route.Editor(it)) },
                            onViewRecordings = { navigate(Route.Recordings(it)) }
                        )
                        is Route.Recordings -> RecordingsScreen(
                            viewModel = viewModel(key = "recordings-${route.speechId}", factory = SpeechMakerViewModelFactory(app, route.speechId)),
                            onBack = ::back,
                            onRecordTake = { navigate(Route.Prompter(it, armRecord = true)) }
                        )
                        Route.Settings -> SettingsScreen(
                            viewModel = viewModel(key = "settings", factory = SpeechMakerViewModelFactory(app)),
                            billingRepository = app.billingRepository,
                            onBack = ::back
                        )
                    }
                }
                if (showProUpgrade) {
                    ProUpgradeDialog(billingRepository = app.billingRepository, onDismiss = { showProUpgrade = false })
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The back stack is not kept across a recreation, so its ViewModels end with the activity.
        backStack.forEach { it.viewModelStore.clear() }
    }
}
