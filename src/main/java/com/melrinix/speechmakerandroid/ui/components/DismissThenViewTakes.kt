/*
 * Wraps two callbacks as one function value that runs them in a fixed order.
 */
package com.melrinix.speechmakerandroid.ui.components

internal class DismissThenViewTakes(
    private val onDismiss: () -> Unit,
    private val onViewTakes: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // If onDismiss throws, onViewTakes is never called.
        onDismiss()
        onViewTakes()
    }
}
