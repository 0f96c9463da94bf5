/*
 * Serves as a (BackupStats) -> Unit callback that announces a restored backup in a long toast.
 */
package com.melrinix.speechmakerandroid.ui.screens

import android.content.Context
import android.widget.Toast
import com.melrinix.speechmakerandroid.data.backup.BackupStats

internal class RestoreZipSuccessHandler(private val context: Context) : (BackupStats) -> Unit {
    override fun invoke(stats: BackupStats) {
        // Counts are shown as given, so 0 speeches and 0 recordings still read "0 speeches, 0
        // takes."
        Toast.makeText(
            context,
            "Backup restored: ${stats.speechCount} speeches, ${stats.recordingCount} takes.",
            Toast.LENGTH_LONG
        ).show()
    }
}
