/*
 * A no-argument click handler that asks the system, through the stored context, to show the
 * changelog anchor of the online manual.
 */
package com.melrinix.speechmakerandroid.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri

class ChangelogAction(
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        val intent =
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://vendor.example/manual/speechmaker-android#changelog"),
            )
        context.startActivity(intent)
    }
}
