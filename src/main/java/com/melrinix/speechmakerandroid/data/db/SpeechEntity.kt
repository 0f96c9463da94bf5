/*
 * Holds one row of the Room table "speeches": a speech's text and metadata plus its display,
 * scrolling, mirroring and text-to-speech settings.
 */
package com.melrinix.speechmakerandroid.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room assign a new key on insert; timestamps default to construction time, so
 * copy() keeps the old values unless new ones are passed.
 */
@Entity(tableName = "speeches")
data class SpeechEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val title: String,
    val author: String = "",
    val orator: String = "",
    val location: String = "",
    val speechDate: String = "",
    val content: String,
    val fontSize: Int = 22,
    val fontFamily: String = "Roboto-Regular.ttf",
    val backgroundColorHex: String = "#FFFFFF",
    val foregroundColorHex: String = "#000000",
    val highlightColorHex: String = "#FFEB3B",
    val scrollSpeed: Int = 3,
    val isMirroredHorizontal: Boolean = false,
    val isMirroredVertical: Boolean = false,
    val ttsSpeed: Float = 1.0f,
    val ttsPitch: Float = 1.0f,
    val ttsLanguage: String = "",
    val category: String = "Speeches",
    val isDefault: Boolean = false,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
