/*
 * Click action that asks the view model to show the settings sheet by setting that flag to true.
 */
package com.melrinix.speechmakerandroid.ui.screens

import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterViewModel

internal class ShowSettingsSheetAction(
    private val viewModel: PrompterViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.setShowSettingsSheet(true)
    }
}
