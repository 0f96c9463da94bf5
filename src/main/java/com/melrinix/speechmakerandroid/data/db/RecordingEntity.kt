/*
 * Defines the recordings table, whose rows are deleted along with the speech they reference
 * through the indexed speechId column.
 */
package com.melrinix.speechmakerandroid.data.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

// ── Recording ───────────────────────────────────────────────────────────────

@Entity(
    tableName = "recordings",
    foreignKeys = [
        ForeignKey(
            entity         = SpeechEntity::class,
            parentColumns  = ["id"],
            childColumns   = ["speechId"],
            onDelete       = ForeignKey.CASCADE
        )
    ],
    indices = [Index("speechId")]
)
/**
 * An id of 0 lets Room generate the key on insert. recordedAt defaults to creation time and is the
 * column the DAO sorts recordings by.
 */
data class RecordingEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val speechId: Long,
    val fileName: String,
    val filePath: String,
    val durationMs: Long = 0L,
    val isVideo: Boolean = false,
    val recordedAt: Long = System.currentTimeMillis()
)
