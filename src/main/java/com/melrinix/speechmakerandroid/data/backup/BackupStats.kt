/*
 * Bundles a speech count, a recording count and a total byte size.
 */
package com.melrinix.speechmakerandroid.data.backup

data class BackupStats(
    val speechCount: Int,
    val recordingCount: Int,
    val totalBytes: Long
)
