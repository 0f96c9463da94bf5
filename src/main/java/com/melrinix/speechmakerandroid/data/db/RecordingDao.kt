package com.melrinix.speechmakerandroid.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface RecordingDao {
    /**
     * Oldest recording first, the reverse of getAllRecordings.
     */
    @Query("SELECT * FROM recordings WHERE speechId = :speechId ORDER BY recordedAt ASC")
    fun getRecordingsForSpeech(speechId: Long): Flow<List<RecordingEntity>>

    /**
     * One-shot read in the same order, for callers that need the list once rather than as a
     * stream.
     */
    @Query("SELECT * FROM recordings WHERE speechId = :speechId ORDER BY recordedAt ASC")
    suspend fun getRecordingsForSpeechSync(speechId: Long): List<RecordingEntity>

    @Query("SELECT * FROM recordings ORDER BY recordedAt DESC")
    fun getAllRecordings(): Flow<List<RecordingEntity>>

    /**
     * With id 0 a new id is generated and returned. A row with an existing id is updated in place,
     * so its feedback stays linked, and -1 is returned.
     */
    @Upsert
    suspend fun insertRecording(recording: RecordingEntity): Long

    /**
     * Matches by primary key. Any feedback linked to this recording keeps its row with recordingId
     * set to null.
     */
    @Delete
    suspend fun deleteRecording(recording: RecordingEntity)

    @Query("DELETE FROM recordings WHERE id = :id")
    suspend fun deleteRecordingById(id: Long)
}
