/*
 * Callback that shows the given error text to the user as a long-duration Android toast.
 */
package com.melrinix.speechmakerandroid.ui.screens

import android.content.Context
import android.widget.Toast

class PermissionErrorToast(
    private val context: Context
) : (String) -> Unit {
    override fun invoke(err: String) {
        Toast.makeText(context, err, Toast.LENGTH_LONG).show()
    }
}
