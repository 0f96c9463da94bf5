/*
 * Builds a click handler that selects the given category on the view model.
 */
package com.melrinix.speechmakerandroid.ui.screens

import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechListViewModel

internal fun categorySelectAction(
    cat: String,
    viewModel: SpeechListViewModel
): () -> Unit = {
    viewModel.selectCategory(cat)
}
