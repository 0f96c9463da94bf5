package com.melrinix.speechmakerandroid.audiencelink

/**
 * One audience member's rubric review as the reviewer dialog builds it.
 */
data class AudiencePeerReview(
    val reviewerName: String,
    val rubricMetrics: RubricMetrics,
    val feedbackNotes: String
)
