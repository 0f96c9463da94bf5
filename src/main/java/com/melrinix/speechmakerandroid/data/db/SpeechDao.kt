/*
 * Room access to the speeches table, with live Flow reads for observers, one-shot suspend reads,
 * and insert, update, delete and count.
 */
package com.melrinix.speechmakerandroid.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface SpeechDao {
    // Returns a Flow so the UI observes live updates.
    @Query("SELECT * FROM speeches ORDER BY createdAt DESC")
    fun getAllSpeeches(): Flow<List<SpeechEntity>>

    /**
     * Returns null when no row has the id; the Flow variant emits null in that case.
     */
    @Query("SELECT * FROM speeches WHERE id = :id")
    suspend fun getSpeechById(id: Long): SpeechEntity?

    @Query("SELECT * FROM speeches WHERE id = :id")
    fun getSpeechByIdFlow(id: Long): Flow<SpeechEntity?>

    /**
     * REPLACE deletes an existing row with the same id before inserting. That delete cascades to
     * its recordings and feedback through their foreign keys.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSpeech(speech: SpeechEntity): Long

    @Update
    suspend fun updateSpeech(speech: SpeechEntity)

    @Delete
    suspend fun deleteSpeech(speech: SpeechEntity)

    @Query("DELETE FROM speeches WHERE id = :id")
    suspend fun deleteSpeechById(id: Long)

    /**
     * If several speeches share a title, LIMIT 1 without ORDER BY leaves which one comes back
     * unspecified. Returns null when none match.
     */
    @Query("SELECT * FROM speeches WHERE title = :title LIMIT 1")
    suspend fun getSpeechByTitle(title: String): SpeechEntity?

    @Query("SELECT * FROM speeches")
    suspend fun getAllSpeechesList(): List<SpeechEntity>

    /**
     * Counts every speech row with no filter.
     */
    @Query("SELECT COUNT(*) FROM speeches")
    suspend fun getSpeechCount(): Int
}
