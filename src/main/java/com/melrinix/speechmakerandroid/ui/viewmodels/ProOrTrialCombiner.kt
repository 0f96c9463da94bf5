package com.melrinix.speechmakerandroid.ui.viewmodels

/**
 * Combines Pro-purchase status and trial status into a single Boolean.
 */
internal class ProOrTrialCombiner {
    /**
     * Either source alone grants full access; only both false denies it.
     */
    suspend operator fun invoke(pro: Boolean, trial: Boolean): Boolean = pro || trial
}
