/*
 * Builds the one Room database that holds speeches, recordings and audience feedback, and hands
 * out their DAOs. A file at version 1 or 2 reaches version 3 through two chained migrations. The
 * first creates the feedback table and the second adds a category column to speeches. getInstance
 * creates a shared instance lazily, using a double check around a lock, and returns it on later
 * calls.
 */
package com.melrinix.speechmakerandroid.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Raising the version needs a matching Migration added in getInstance. Otherwise the destructive
 * fallback drops existing data when the app upgrades.
 */
@Database(
    entities = [SpeechEntity::class, RecordingEntity::class, AudienceFeedbackEntity::class],
    version = 3,
    exportSchema = false
)
/**
 * Registers Converters so Room can store entity field types it has no built-in mapping for.
 */
@TypeConverters(Converters::class)
abstract class SpeechDatabase : RoomDatabase() {
    abstract fun speechDao(): SpeechDao
    abstract fun recordingDao(): RecordingDao
    abstract fun audienceFeedbackDao(): AudienceFeedbackDao

    companion object {
        /**
         * Opening a version-1 file runs this step, then MIGRATION_2_3, so each migration only
         * handles its own step.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // This SQL must match AudienceFeedbackEntity exactly, including column types,
                // nullability and foreign keys. Room validates the schema after migrating and
                // fails on any mismatch.
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS `audience_feedback` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `speechId` INTEGER NOT NULL,
                        `recordingId` INTEGER,
                        `reviewerName` TEXT NOT NULL,
                        `feedbackType` TEXT NOT NULL,
                        `reactionType` TEXT,
                        `timestampSeconds` INTEGER NOT NULL,
                        `clarityScore` INTEGER NOT NULL,
                        `engagementScore` INTEGER NOT NULL,
                        `pacingScore` INTEGER NOT NULL,
                        `eyeContactScore` INTEGER NOT NULL,
                        `comment` TEXT NOT NULL,
                        `createdAt` INTEGER NOT NULL,
                        FOREIGN KEY(`speechId`) REFERENCES `speeches`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE,
                        FOREIGN KEY(`recordingId`) REFERENCES `recordings`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL
                    )
                """.trimIndent())
                // Index names follow Room's index_table_column pattern so they match the entity's
                // Index declarations.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_audience_feedback_speechId` ON `audience_feedback` (`speechId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_audience_feedback_recordingId` ON `audience_feedback` (`recordingId`)")
            }
        }

        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // A NOT NULL column added to existing rows needs a DEFAULT, so every speech stored
                // before version 3 gets the category 'Speeches'.
                db.execSQL("ALTER TABLE `speeches` ADD COLUMN `category` TEXT NOT NULL DEFAULT 'Speeches'")
            }
        }

        @Volatile private var INSTANCE: SpeechDatabase? = null

        /**
         * Passes applicationContext so the singleton does not keep the caller's context alive.
         */
        fun getInstance(context: Context): SpeechDatabase =
            INSTANCE ?: synchronized(this) {
                // When no migration path covers the stored version, as on a downgrade, all tables
                // are dropped and recreated empty. A thread that waited for the lock takes the
                // instance the first one built.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    SpeechDatabase::class.java,
                    "speechmaker.db"
                )
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
                .fallbackToDestructiveMigration()
                .build().also { INSTANCE = it }
            }
    }
}
