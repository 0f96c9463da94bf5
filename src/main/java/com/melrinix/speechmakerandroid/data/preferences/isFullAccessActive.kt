/*
 * Grants full access when either the pro flag or the trial flag is true.
 */
package com.melrinix.speechmakerandroid.data.preferences

internal fun isFullAccessActive(
    isPro: Boolean,
    isTrial: Boolean,
): Boolean {
    return isPro || isTrial
}
