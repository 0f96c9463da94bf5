package com.melrinix.speechmakerandroid.audiencelink

import kotlin.math.roundToInt
import org.json.JSONObject

/**
 * Sends an audience member's rubric review to the host's Audience Link server (POST /api/review),
 * with the fields AudienceLinkManager reads there.
 */
object AudienceSyncEngine {
    /** Throws when the host cannot be reached or refuses the review. */
    suspend fun submitAudienceReview(review: AudiencePeerReview) {
        val metrics = review.rubricMetrics
        AudienceLinkEngine.post(
            "/api/review",
            JSONObject()
                .put("reviewer", review.reviewerName)
                .put("clarity", metrics.clarityRating.roundToInt())
                .put("engagement", metrics.engagementRating.roundToInt())
                .put("pacing", metrics.pacingRating.roundToInt())
                .put("eyeContact", metrics.eyeContactRating.roundToInt())
                .put("comment", review.feedbackNotes)
        )
    }
}
