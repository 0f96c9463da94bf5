/*
 * Closes the menu by setting the shared showMenu state to false.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.runtime.MutableState

internal class HideMenuAction(private val showMenu: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke(): Unit {
        showMenu.value = false;
    }
}
