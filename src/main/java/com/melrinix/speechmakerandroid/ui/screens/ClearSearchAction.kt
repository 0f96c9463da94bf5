/*
 * Builds a handler that empties the search query and resets the category to "All".
 */
package com.melrinix.speechmakerandroid.ui.screens

import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechListViewModel

internal fun clearSearchAction(viewModel: SpeechListViewModel): () -> Unit = {
    viewModel.onSearchQueryChange("")
    viewModel.selectCategory("All")
}
