package com.melrinix.speechmakerandroid.data.db

import androidx.room.TypeConverter
import java.util.Date

/**
 * Type converters named by SpeechDatabase: epoch milliseconds stored for a Date.
 */
class Converters {
    @TypeConverter
    fun fromTimestamp(value: Long?): Date? = value?.let { Date(it) }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? = date?.time
}
