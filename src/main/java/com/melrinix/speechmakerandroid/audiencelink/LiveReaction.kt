/*
 * Holds one timed reaction; an omitted id becomes a fresh random UUID for each instance.
 */
package com.melrinix.speechmakerandroid.audiencelink

import java.util.UUID

data class LiveReaction(
    val id: String = UUID.randomUUID().toString(),
    val reactionType: ReactionType,
    val timestampSeconds: Int,
    val reviewerName: String = "Audience Member"
)
