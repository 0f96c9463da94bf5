/*
 * A click handler object that only forwards each invoke to onOpenProUpgrade.
 */
package com.melrinix.speechmakerandroid.ui.screens

class ProUpgradeAction(
    private val onOpenProUpgrade: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onOpenProUpgrade()
    }
}
