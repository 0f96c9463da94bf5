/*
 * Puts the speech, recording and optional audience feedback DAOs behind one data access point.
 * Reads pass straight through as Flows or one-shot suspend lookups. Deletes remove any recording
 * files from disk before the database rows. Without a feedback DAO, feedback reads give empty
 * lists and inserts return -1.
 */
package com.melrinix.speechmakerandroid.data.repository

import com.melrinix.speechmakerandroid.data.db.AudienceFeedbackDao
import com.melrinix.speechmakerandroid.data.db.AudienceFeedbackEntity
import com.melrinix.speechmakerandroid.data.db.RecordingDao
import com.melrinix.speechmakerandroid.data.db.RecordingEntity
import com.melrinix.speechmakerandroid.data.db.SpeechDao
import com.melrinix.speechmakerandroid.data.db.SpeechEntity
import java.io.File
import kotlinx.coroutines.flow.Flow

class SpeechRepository(
    private val speechDao: SpeechDao,
    private val recordingDao: RecordingDao,
    private val audienceFeedbackDao: AudienceFeedbackDao? = null
) {
    /**
     * Both flows are built once at construction, so every caller shares the same DAO flow objects.
     */
    val allSpeeches: Flow<List<SpeechEntity>> = speechDao.getAllSpeeches()
    val allRecordings: Flow<List<RecordingEntity>> = recordingDao.getAllRecordings()

    fun getSpeechById(id: Long): Flow<SpeechEntity?> = speechDao.getSpeechByIdFlow(id)

    suspend fun getSpeech(id: Long): SpeechEntity? = speechDao.getSpeechById(id)

    suspend fun insertSpeech(speech: SpeechEntity): Long = speechDao.insertSpeech(speech)

    suspend fun updateSpeech(speech: SpeechEntity) = speechDao.updateSpeech(speech)

    suspend fun deleteSpeech(speech: SpeechEntity) {
        // Delete the files of recordings belonging to this speech
        try {
            // The speech's recordings are read before its row is deleted so their file paths are
            // still known; any exception is caught and the speech row is deleted anyway.
            val associatedRecordings = recordingDao.getRecordingsForSpeechSync(speech.id)
            for (rec in associatedRecordings) {
                // Blank paths are skipped, and the result of delete is ignored, so a file that
                // cannot be removed stays on disk without notice.
                if (rec.filePath.isNotBlank()) {
                    File(rec.filePath).also { file -> if (file.exists()) file.delete() }
                }
            }
        } catch (e: Exception) {
            // Best effort
        }
        speechDao.deleteSpeech(speech)
    }

    fun getRecordingsForSpeech(speechId: Long): Flow<List<RecordingEntity>> = 
        recordingDao.getRecordingsForSpeech(speechId)

    suspend fun insertRecording(recording: RecordingEntity): Long {
        return recordingDao.insertRecording(recording)
    }

    suspend fun deleteRecording(recording: RecordingEntity) {
        // Delete file from disk if present
        if (recording.filePath.isNotBlank()) {
            // File errors are caught so the database row below is removed regardless.
            try {
                val f = File(recording.filePath)
                if (f.exists()) f.delete()
            } catch (e: Exception) {
                // Best effort
            }
        }
        recordingDao.deleteRecording(recording)
    }

    // Audience feedback (empty results if DAO not supplied)
    fun getFeedbackForSpeech(speechId: Long): Flow<List<AudienceFeedbackEntity>> {
        // Without a DAO, this returns a flow that emits one empty list and completes.
        return audienceFeedbackDao?.getFeedbackForSpeech(speechId) ?: kotlinx.coroutines.flow.flowOf(emptyList())
    }

    fun getFeedbackForRecording(recordingId: Long): Flow<List<AudienceFeedbackEntity>> {
        return audienceFeedbackDao?.getFeedbackForRecording(recordingId) ?: kotlinx.coroutines.flow.flowOf(emptyList())
    }

    suspend fun insertAudienceFeedback(feedback: AudienceFeedbackEntity): Long {
        // A return of -1 means no feedback DAO was supplied and nothing was stored.
        return audienceFeedbackDao?.insertFeedback(feedback) ?: -1L
    }
}
