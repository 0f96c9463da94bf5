package com.melrinix.speechmakerandroid.ui.screens

/**
 * Function object that forwards each invoke call to the given callback.
 */
private class ProUpgradeAction(private val onOpenProUpgrade: () -> Unit) : () -> Unit {
    override fun invoke() {
        onOpenProUpgrade()
    }
}
