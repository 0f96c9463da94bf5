/*
 * Imports speeches saved by an older app version as plain-text files, with their attribute objects
 * and audio recordings, into the database, and adds any missing built-in catalog speeches.
 * checkAndMigrate is the only entry point. It reads the migration flag, runs the file import only
 * when the flag is unset, sets the flag afterwards, and then seeds the catalog on every call.
 * Speech rows are inserted before their recordings, because each recording needs the id returned
 * for its speech.
 */
package com.melrinix.speechmakerandroid.data.migration

import android.content.Context
import android.media.MediaMetadataRetriever
import android.util.Log
import com.melrinix.speechmakerandroid.FileInfo
import com.melrinix.speechmakerandroid.data.catalog.DefaultCatalog
import com.melrinix.speechmakerandroid.data.db.RecordingDao
import com.melrinix.speechmakerandroid.data.db.RecordingEntity
import com.melrinix.speechmakerandroid.data.db.SpeechDao
import com.melrinix.speechmakerandroid.data.db.SpeechEntity
import com.melrinix.speechmakerandroid.data.preferences.UserPreferencesRepository
import java.io.File
import java.io.FileInputStream
import java.io.ObjectInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

/**
 * The flag check, the flag update and the duration lookup are passed in as functions, so the class
 * needs no Android context. When durationResolver is null, durations are read with
 * MediaMetadataRetriever.
 */
class LegacyDataMigrator(
    private val speechDao: SpeechDao,
    private val recordingDao: RecordingDao,
    private val rootFilesDir: File,
    private val isMigratedProvider: suspend () -> Boolean,
    private val markMigratedAction: suspend () -> Unit,
    private val durationResolver: ((File) -> Long)? = null
) {
    private val tag = "LegacyDataMigrator"

    companion object {
        /**
         * A text file whose name without its extension matches one of these titles exactly
         * (case-sensitive) is skipped completely, so neither its speech nor its recordings are
         * imported.
         */
        val COPYRIGHTED_LEGACY_TITLES = setOf(
            "Stanford Commencement - Steve Jobs",
            "Address to the United Nations - Mikhail Gorbachev",
            "54th Emmy Award - Oprah Winfrey Speech",
            "I Had a Dream - Martin Luther King",
            "Nobel Acceptance Speech - Kofi Annan",
            "On the Assasination of Martin Luther King, Jr. - Robert F. Kennedy",
            "Pricess Diana Eulugy - Earl Charles Spencer",
            "The Last Lecture - Randy Pausch"
        )
    }

    /**
     * The flag provider suspends for the first value emitted by the preference flow.
     */
    constructor(
        context: Context,
        speechDao: SpeechDao,
        recordingDao: RecordingDao,
        preferencesRepository: UserPreferencesRepository
    ) : this(
        speechDao = speechDao,
        recordingDao = recordingDao,
        rootFilesDir = context.filesDir,
        isMigratedProvider = { preferencesRepository.hasMigratedLegacy.first() },
        markMigratedAction = { preferencesRepository.setLegacyMigrationCompleted() }
    )

    /**
     * Each speech file's failures are caught and logged inside the loop, so the flag is still set
     * after files that failed to import, and those files are not tried again on a later call.
     */
    suspend fun checkAndMigrate() {
        withContext(Dispatchers.IO) {
            val isAlreadyMigrated = isMigratedProvider()
            if (!isAlreadyMigrated) {
                migrateLegacyFiles()
                // The flag is set only after the import loop finishes. If the process stops
                // partway through, the next call reads every file again, including ones already
                // inserted.
                markMigratedAction()
            }
            // Seeding runs after the import, so a migrated speech that shares a title with a
            // catalog item keeps that catalog item from being added.
            seedMissingCatalogSpeeches()
        }
    }

    private suspend fun migrateLegacyFiles() {
        val defaultSpeechesDir = File(rootFilesDir, "SpeechMaker/DefaultSpeeches")
        // A missing folder returns without error, and the caller still sets the migration flag.
        if (!defaultSpeechesDir.exists() || !defaultSpeechesDir.isDirectory) return

        // listFiles returns null when the folder cannot be read. That case also returns without
        // importing anything.
        val textFiles = defaultSpeechesDir.listFiles { file ->
            file.isFile && file.extension == "txt"
        } ?: return

        if (textFiles.isEmpty()) return
        Log.d(tag, "Found ${textFiles.size} legacy speech files. Evaluating for migration...")

        for (file in textFiles) {
            val title = file.nameWithoutExtension
            if (title in COPYRIGHTED_LEGACY_TITLES) {
                Log.d(tag, "Skipping copyrighted legacy speech: $title")
                continue
            }

            try {
                // If the text cannot be read, the outer catch skips this speech entirely.
                val text = file.readText(Charsets.UTF_8)
                var author = ""
                var orator = ""
                var location = ""
                var dateTime = ""
                // These defaults are kept when the attributes file is missing, cannot be read, or
                // holds an object that is not a FileInfo.
                var fontSize = 22
                var scrollSpeed = 3

                // Read corresponding legacy Java ObjectInputStream attributes file
                val attribFile = File(File(rootFilesDir, "SpeechMaker/Attribs"), title)
                // The attributes file has the speech title as its name, with no extension, and
                // lives in a folder beside DefaultSpeeches.
                if (attribFile.exists() && attribFile.isFile) {
                    try {
                        // The file stream is closed even when the object stream's header
                        // cannot be read.
                        FileInputStream(attribFile).use { fis -> ObjectInputStream(fis).use { ois ->
                            val obj = ois.readObject()
                            if (obj is FileInfo) {
                                author = obj.author ?: ""
                                orator = obj.orator ?: ""
                                location = obj.location ?: ""
                                dateTime = obj.dateTime ?: ""
                                // The font size is clamped to 14..52. For example, "60" gives 52
                                // and "abc" gives 22.
                                fontSize = obj.fontSize?.toIntOrNull()?.coerceIn(14, 52) ?: 22
                                // The legacy scroll speed is clamped to 1..9. For
                                // example "0" gives 1, and a non-number gives 3.
                                scrollSpeed = obj.scrolSpeed?.toIntOrNull()?.coerceIn(1, 9) ?: 3
                            }
                        } }
                    } catch (e: Exception) {
                        Log.w(tag, "Could not deserialize legacy attrib for $title: ${e.message}")
                    }
                }

                // Insert into the database
                val speechId = speechDao.insertSpeech(
                    SpeechEntity(
                        title = title,
                        author = author,
                        orator = orator,
                        location = location,
                        speechDate = dateTime,
                        content = text,
                        fontSize = fontSize,
                        scrollSpeed = scrollSpeed,
                        isDefault = false,
                        createdAt = file.lastModified()
                    )
                )

                // Check for recordings of this speech
                val recordingsDir = File(defaultSpeechesDir, "${title}_rec")
                if (recordingsDir.exists() && recordingsDir.isDirectory) {
                    // The extension match is case-sensitive, so a file named "talk.MP3" is not
                    // imported.
                    val audioFiles = recordingsDir.listFiles { f ->
                        f.isFile && (f.extension == "3gp" || f.extension == "mp3" || f.extension == "m4a")
                    }
                    audioFiles?.forEach { audioFile ->
                        val durationMs = try {
                            if (durationResolver != null) {
                                durationResolver.invoke(audioFile)
                            } else {
                                val retriever = MediaMetadataRetriever()
                                // Released in finally, so a file that can't be read frees it too.
                                try {
                                    retriever.setDataSource(audioFile.absolutePath)
                                    val durStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                                    durStr?.toLongOrNull() ?: 0L
                                } finally {
                                    retriever.release()
                                }
                            }
                        } catch (e: Exception) {
                            Log.w(tag, "Could not read duration for ${audioFile.name}: ${e.message}")
                            0L
                        }

                        recordingDao.insertRecording(
                            RecordingEntity(
                                speechId = speechId,
                                fileName = audioFile.name,
                                filePath = audioFile.absolutePath,
                                durationMs = durationMs,
                                recordedAt = audioFile.lastModified()
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                // A failure after the speech row was inserted, such as a failed recording insert,
                // leaves that speech and its earlier recordings in the database. The loop then
                // moves on to the next file.
                Log.e(tag, "Error migrating speech file ${file.name}", e)
            }
        }
    }

    private suspend fun seedMissingCatalogSpeeches() {
        val existingSpeeches = speechDao.getAllSpeechesList()
        // Titles are compared exactly, so a stored title that differs only in letter case does not
        // count as a match.
        val existingTitles = existingSpeeches.map { it.title }.toSet()
        // Only catalog items whose titles are absent are inserted. Repeated calls therefore add
        // nothing new as long as those titles remain stored.
        DefaultCatalog.allCatalogItems.forEach { speech ->
            if (!existingTitles.contains(speech.title)) {
                speechDao.insertSpeech(speech)
            }
        }
    }
}
