/*
 * Error callback that shows the given message in a long toast, using the supplied context.
 */
package com.melrinix.speechmakerandroid.ui.screens

import android.content.Context
import android.widget.Toast

internal class ShowLongErrorToast(
    private val context: Context,
) : (String) -> Unit {
    override fun invoke(err: String) {
        Toast.makeText(context, err, Toast.LENGTH_LONG).show()
    }
}
