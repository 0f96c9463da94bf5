/*
 * Ties a session code to a speech; it defaults to live, started at construction time.
 */
package com.melrinix.speechmakerandroid.audiencelink

data class AudienceSession(
    val sessionCode: String,
    val speechId: Long,
    val speechTitle: String,
    val speakerName: String,
    val isLive: Boolean = true,
    val startTimeMs: Long = System.currentTimeMillis()
)
