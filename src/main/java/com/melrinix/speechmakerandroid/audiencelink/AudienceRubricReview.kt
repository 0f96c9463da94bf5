/*
 * Holds one reviewer's four integer rubric scores and an optional comment, timestamped at
 * construction by default.
 */
package com.melrinix.speechmakerandroid.audiencelink

data class AudienceRubricReview(
    val reviewerName: String,
    val clarityScore: Int,
    val engagementScore: Int,
    val pacingScore: Int,
    val eyeContactScore: Int,
    val comment: String = "",
    val timestampMs: Long = System.currentTimeMillis()
)
