/*
 * Defines the audience_feedback table. Each row belongs to a speech and is removed with it. A row
 * may also point at a recording, and deleting that recording clears the link rather than the
 * feedback. Both key columns are indexed for the DAO lookups.
 */
package com.melrinix.speechmakerandroid.data.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

// ── AudienceFeedback ─────────────────────────────────────────────────────────

@Entity(
    tableName = "audience_feedback",
    foreignKeys = [
        ForeignKey(
            entity = SpeechEntity::class,
            parentColumns = ["id"],
            childColumns = ["speechId"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = RecordingEntity::class,
            parentColumns = ["id"],
            childColumns = ["recordingId"],
            onDelete = ForeignKey.SET_NULL
        )
    ],
    indices = [Index("speechId"), Index("recordingId")]
)
/**
 * Only speechId, reviewerName and feedbackType must be given. The scores and timestampSeconds
 * default to 0, and createdAt is set when the object is built, not when the row is inserted.
 */
data class AudienceFeedbackEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val speechId: Long,
    // Optional link to a recording
    val recordingId: Long? = null,
    val reviewerName: String,
    val feedbackType: String,
    val reactionType: String? = null,
    val timestampSeconds: Int = 0,
    val clarityScore: Int = 0,
    val engagementScore: Int = 0,
    val pacingScore: Int = 0,
    val eyeContactScore: Int = 0,
    val comment: String = "",
    val createdAt: Long = System.currentTimeMillis()
)
