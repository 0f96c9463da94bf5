/*
 * Wraps a sentence index as a no-argument callback that marks that sentence active in the view
 * model.
 */
package com.melrinix.speechmakerandroid.ui.screens

import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterViewModel

internal class SetActiveSentenceAction(
    private val viewModel: PrompterViewModel,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        viewModel.setActiveSentenceIndex(index)
    }
}
