/*
 * A no-argument click handler that asks the system, through the stored context, to open its fixed
 * project web page in a viewer.
 */
package com.melrinix.speechmakerandroid.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri

class HomeAction(
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        val intent =
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://vendor.example/speechmaker-android"),
            )
        context.startActivity(intent)
    }
}
