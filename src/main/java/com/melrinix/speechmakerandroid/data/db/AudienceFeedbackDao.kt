/*
 * Room access to audience feedback rows: two live Flow reads, one by speech and one by recording,
 * an insert that replaces on key conflict, and a bulk delete by speech.
 */
package com.melrinix.speechmakerandroid.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface AudienceFeedbackDao {
    @Query("SELECT * FROM audience_feedback WHERE speechId = :speechId ORDER BY createdAt DESC")
    fun getFeedbackForSpeech(speechId: Long): Flow<List<AudienceFeedbackEntity>>

    /**
     * Rows are ordered by their position in the recording, and rows at the same second list newest
     * first.
     */
    @Query("SELECT * FROM audience_feedback WHERE recordingId = :recordingId ORDER BY timestampSeconds ASC, createdAt DESC")
    fun getFeedbackForRecording(recordingId: Long): Flow<List<AudienceFeedbackEntity>>

    /**
     * Returns the row id, whether generated or given.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFeedback(feedback: AudienceFeedbackEntity): Long

    @Query("DELETE FROM audience_feedback WHERE speechId = :speechId")
    suspend fun deleteFeedbackForSpeech(speechId: Long)
}
