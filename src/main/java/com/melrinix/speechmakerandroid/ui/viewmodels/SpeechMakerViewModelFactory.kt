/*
 * Builds each ViewModel by hand from the application's shared repositories, adding the factory's
 * speech id for the editor, prompter and recordings screens. create checks the requested class
 * against five ViewModel types in order and throws IllegalArgumentException for any other class.
 */
package com.melrinix.speechmakerandroid.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.melrinix.speechmakerandroid.SpeechMakerApplication

/** Manually wires ViewModels so they receive Repositories via constructor. */

    class SpeechMakerViewModelFactory(

    private val app: SpeechMakerApplication,

private val speechId: Long = 0L,

) : ViewModelProvider.Factory {

    /**
     * The casts to T are unchecked, but each branch runs only after isAssignableFrom has shown
     * that the built instance fits modelClass.
     */
    @Suppress("UNCHECKED_CAST")

    override fun <T : ViewModel> create(modelClass: Class<T>): T {

    return when {

    modelClass.isAssignableFrom(SpeechListViewModel::class.java) ->

    SpeechListViewModel(app.repository, app.preferencesRepository, app.billingRepository) as T

    modelClass.isAssignableFrom(SpeechEditorViewModel::class.java) ->

    SpeechEditorViewModel(speechId, app.repository, app.preferencesRepository) as T

    modelClass.isAssignableFrom(PrompterViewModel::class.java) ->

    PrompterViewModel(speechId, app.repository, app.preferencesRepository, app.billingRepository) as T

    modelClass.isAssignableFrom(RecordingsViewModel::class.java) ->

    RecordingsViewModel(speechId, app.repository) as T

    modelClass.isAssignableFrom(SettingsViewModel::class.java) ->

    SettingsViewModel(app.repository, app.preferencesRepository, app.billingRepository) as T

    else -> throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")

    }

    }

}
