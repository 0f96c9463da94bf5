/*
 * Returns a callback that shows each error message as a long Toast in context.
 */
package com.melrinix.speechmakerandroid.ui.screens

import android.content.Context
import android.widget.Toast

internal fun ShowPickerError(context: Context): (String) -> Unit {
    return { err ->
        Toast.makeText(context, err, Toast.LENGTH_LONG).show()
    }
}
