package com.melrinix.speechmakerandroid.audiencelink

/**
 * Slider ratings from 1 to 5; the host stores them as whole scores.
 */
data class RubricMetrics(
    val clarityRating: Float,
    val engagementRating: Float,
    val pacingRating: Float,
    val eyeContactRating: Float
)
