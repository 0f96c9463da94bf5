package com.melrinix.speechmakerandroid.ui.prompter

/**
 * A function object whose invoke does nothing, for any parameter that needs a () -> Unit.
 */
private object PrompterControlsBarAction : () -> Unit {
    override fun invoke() {}
}
