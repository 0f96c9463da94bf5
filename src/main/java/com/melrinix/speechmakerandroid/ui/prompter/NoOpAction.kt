/*
 * Do-nothing function object for use wherever a no-argument callback is required.
 */
package com.melrinix.speechmakerandroid.ui.prompter

private object NoOpAction : () -> Unit {
    override fun invoke() {}
}
