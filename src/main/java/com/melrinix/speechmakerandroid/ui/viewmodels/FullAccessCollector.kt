package com.melrinix.speechmakerandroid.ui.viewmodels

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/** Collects the combined Pro+trial status flow and updates [PrompterUiState.isPro]. */
internal class FullAccessCollector(
    private val model: PrompterViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // update retries its lambda if the state changed meanwhile, so other fields' concurrent
        // changes survive.
        model._uiState.update { it.copy(isPro = value) }
    }
}
