/*
 * Writes the app's speeches and recordings into a ZIP archive at a content URI, and reads such an
 * archive back into the repository. Export writes a JSON manifest first, then each speech's text
 * under the speeches folder and each existing media file under the recordings folder. The manifest
 * ties these entries together by file name. Restore unpacks the whole archive into a fresh cache
 * folder, parses the manifest and inserts speeches to get new IDs. It then copies media into app
 * storage and inserts recordings against those new IDs. Both methods return a Result carrying
 * BackupStats, and any exception becomes a failure.
 */
package com.melrinix.speechmakerandroid.data.backup

import android.content.Context
import android.net.Uri

import com.melrinix.speechmakerandroid.data.db.RecordingEntity
import com.melrinix.speechmakerandroid.data.db.SpeechEntity
import com.melrinix.speechmakerandroid.data.repository.SpeechRepository

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

import kotlin.text.Charsets

import org.json.JSONArray
import org.json.JSONObject

object SpeechBackupManager {

    /**
     * Entry name of the manifest at the archive root; after extraction, restore rejects any
     * archive that lacks it.
     */
    private const val MANIFEST_FILE = "speechmaker_backup_manifest.json"
    /**
     * Restore builds its paths from these same prefixes, so export and restore must keep them in
     * step.
     */
    private const val SPEECHES_FOLDER = "speeches/"
    private const val RECORDINGS_FOLDER = "recordings/"

    /**
     * True only when file's canonical path lies strictly below base. The separator suffix stops a
     * sibling such as speeches2 from matching, and it makes base itself count as outside. Example:
     * base /c/r/speeches with file /c/r/speeches/../x.txt resolves to /c/r/x.txt, so the result is
     * false.
     */
    private fun isWithin(base: File, file: File): Boolean {
        val basePath = base.canonicalPath
        return file.canonicalPath.startsWith(basePath + File.separator)
    }

    /**
     * Serializes all speeches and their existing recording files into a ZIP archive.
     */
    fun exportBackup(
        context: Context,
        speeches: List<SpeechEntity>,
        recordings: List<RecordingEntity>,
        outputUri: Uri
    ): Result<BackupStats> = runCatching {
        // openOutputStream can return null; that case becomes a failed Result through runCatching.
        val outputStream = context.contentResolver.openOutputStream(outputUri)
            ?: throw IOException("Unable to open output stream for URI: $outputUri")

        // Closing the zip stream through use also closes the buffered and provider streams beneath
        // it, even when a write throws.
        ZipOutputStream(BufferedOutputStream(outputStream)).use { zipOut ->
            var totalBytesWritten = 0L

            // 1. Write Manifest JSON file
            val rootJson = JSONObject()
            // Restore never reads the version; it handles older layouts through fallback keys such
            // as date and textColor instead.
            rootJson.put("version", 2)
            rootJson.put("timestamp", System.currentTimeMillis())
            rootJson.put("app", "SpeechMaker")

            val speechesJsonArray = JSONArray()
            speeches.forEach { speech ->
                val sObj = JSONObject()
                sObj.put("id", speech.id)
                sObj.put("title", speech.title)
                sObj.put("author", speech.author)
                sObj.put("orator", speech.orator)
                sObj.put("speechDate", speech.speechDate)
                sObj.put("location", speech.location)
                sObj.put("fontSize", speech.fontSize)
                sObj.put("fontFamily", speech.fontFamily)
                sObj.put("scrollSpeed", speech.scrollSpeed)
                sObj.put("foregroundColorHex", speech.foregroundColorHex)
                sObj.put("backgroundColorHex", speech.backgroundColorHex)
                sObj.put("highlightColorHex", speech.highlightColorHex)
                sObj.put("isMirroredHorizontal", speech.isMirroredHorizontal)
                sObj.put("isMirroredVertical", speech.isMirroredVertical)
                // Only the entry name of the text is stored here, because the text itself goes
                // into its own entry below.
                sObj.put("contentFilename", "speech_${speech.id}.txt")
                sObj.put("createdAt", speech.createdAt)
                sObj.put("updatedAt", speech.updatedAt)
                speechesJsonArray.put(sObj)
            }
            rootJson.put("speeches", speechesJsonArray)

            val recordingsJsonArray = JSONArray()
            recordings.forEach { rec ->
                val rObj = JSONObject()
                rObj.put("id", rec.id)
                rObj.put("speechId", rec.speechId)
                rObj.put("fileName", rec.fileName)
                rObj.put("durationMs", rec.durationMs)
                rObj.put("recordedAt", rec.recordedAt)
                rObj.put("isVideo", rec.isVideo)
                // filename is the base name of the media file on disk and also its entry name in
                // the archive. Restore does not read originalPath.
                rObj.put("filename", File(rec.filePath).name)
                rObj.put("originalPath", rec.filePath)
                recordingsJsonArray.put(rObj)
            }
            rootJson.put("recordings", recordingsJsonArray)

            // The manifest is encoded as UTF-8, which matches how restore reads it back.
            val manifestString = rootJson.toString(2)
            val manifestBytes = manifestString.toByteArray(Charsets.UTF_8)
            val manifestEntry = ZipEntry(MANIFEST_FILE)
            zipOut.putNextEntry(manifestEntry)
            zipOut.write(manifestBytes)
            zipOut.closeEntry()
            // Bytes are counted before compression, so totalBytes is the size of the content, not
            // of the finished archive.
            totalBytesWritten += manifestBytes.size.toLong()

            // 2. Write all speech texts as separate text files under speeches/ prefix
            speeches.forEach { speech ->
                val textBytes = speech.content.toByteArray(Charsets.UTF_8)
                // This name must match contentFilename in the manifest, or restore falls back to
                // inline or empty content.
                val entry = ZipEntry("$SPEECHES_FOLDER/speech_${speech.id}.txt")
                zipOut.putNextEntry(entry)
                zipOut.write(textBytes)
                zipOut.closeEntry()
                totalBytesWritten += textBytes.size.toLong()
            }

            // 3. Write all recording media directly into recordings/ prefix
            val addedMediaDuplicates = mutableSetOf<String>()
            // Missing files and non-regular files are skipped, and a media name already added is
            // written only once. The manifest still lists every recording, so restore can map
            // several recordings to one entry and copy it once for each.
            recordings.forEach { rec ->
                val mediaFile = File(rec.filePath)
                if (mediaFile.exists() && mediaFile.isFile && !addedMediaDuplicates.contains(mediaFile.name)) {
                    addedMediaDuplicates.add(mediaFile.name)
                    val entry = ZipEntry("$RECORDINGS_FOLDER/${mediaFile.name}")
                    zipOut.putNextEntry(entry)
                    FileInputStream(mediaFile).use { fis ->
                        // Stream file bytes straight to zip to avoid memory exhaustion
                        val copiedBytes = fis.copyTo(zipOut)
                        totalBytesWritten += copiedBytes
                    }
                    zipOut.closeEntry()
                }
            }

            // recordingCount is the size of the input list, including recordings whose media was
            // skipped above.
            BackupStats(
                speechCount = speeches.size,
                recordingCount = recordings.size,
                totalBytes = totalBytesWritten
            )
        }
    }

    /**
     * Reads a ZIP backup archive, copies its recording files into app storage and inserts the speeches
     * and recordings through the repository, returning the matching stats summary.
     */
    suspend fun restoreBackup(
        context: Context,
        inputUri: Uri,
        repository: SpeechRepository
    ): Result<BackupStats> = runCatching {
        // A null stream from the resolver becomes a failed Result.
        val inputStream = context.contentResolver.openInputStream(inputUri)
            ?: throw IOException("Unable to open input stream for URI: $inputUri")

        // Temporary working folder inside the app cache directory
        val tempDir = File(context.cacheDir, "speechmaker_restore_${System.currentTimeMillis()}")
        // The millisecond suffix gives each restore its own folder. mkdirs returns false if the
        // folder already exists, and that aborts the restore.
        if (!tempDir.mkdirs()) {
            throw IOException("Failed to create temporary directory for restore")
        }

        // The finally block below removes the working folder whether the restore succeeds or
        // throws.
        try {
            // 1. Decompress ZIP directly onto local file system
            ZipInputStream(BufferedInputStream(inputStream)).use { zipIn ->
                var zipEntry = zipIn.getNextEntry()
                // Every entry is extracted before the manifest is read, so the manifest may sit
                // anywhere in the archive.
                while (zipEntry != null) {
                    val destinationFile = File(tempDir, zipEntry.name)
                    // Prevent Zip Slip Security Vulnerability
                    val destinationPath = destinationFile.canonicalPath
                    val tempDirPath = tempDir.canonicalPath
                    // Canonical paths resolve .. segments, so an entry such as ../../x lands
                    // outside tempDir and fails the whole restore. The folder itself is allowed,
                    // so a root directory entry passes.
                    if (destinationPath != tempDirPath && !destinationPath.startsWith(tempDirPath + File.separator)) {
                        throw SecurityException("Zip traversal detected: ${zipEntry.name}")
                    }

                    if (zipEntry.isDirectory) {
                        destinationFile.mkdirs()
                    } else {
                        // Parent folders are created here because an archive may hold file entries
                        // without matching directory entries.
                        destinationFile.parentFile?.mkdirs()
                        FileOutputStream(destinationFile).use { fos ->
                            zipIn.copyTo(fos)
                        }
                    }
                    zipIn.closeEntry()
                    zipEntry = zipIn.getNextEntry()
                }
            }

            // 2. Locate and parse the manifest JSON
            val manifestFile = File(tempDir, MANIFEST_FILE)
            // The resulting IllegalArgumentException surfaces as the failure of the returned
            // Result.
            if (!manifestFile.exists()) {
                throw IllegalArgumentException("The selected ZIP is not a valid SpeechMaker backup archive (missing manifest).")
            }

            val manifestString = manifestFile.readText(Charsets.UTF_8)
            val rootJson = JSONObject(manifestString)

            // The speeches array is required and getJSONArray throws without it; recordings are
            // optional and default to an empty array.
            val speechesArr = rootJson.getJSONArray("speeches")
            val recordingsArr = rootJson.optJSONArray("recordings") ?: JSONArray()

            // If the same old ID appears twice, the mapping keeps the speech inserted last.
            val speechIdMapping = mutableMapOf<Long, Long>() // [Old ID in backup -> newly inserted ID]
            var importedSpeechesCount = 0
            var importedRecordingsCount = 0

            // 3. Import Speeches into Repository
            for (i in 0 until speechesArr.length()) {
                val sObj = speechesArr.getJSONObject(i)
                // id and title are required, and getLong or getString throw when either is
                // missing. That ends the restore, but speeches already inserted stay in the
                // repository.
                val oldId = sObj.getLong("id")

                val title = sObj.getString("title")
                val author = sObj.optString("author", "")
                val orator = sObj.optString("orator", "")
                val location = sObj.optString("location", "")
                // Absent keys fall back to fixed defaults, so older or partial manifests still
                // import.
                val fontSize = sObj.optInt("fontSize", 24)
                val scrollSpeed = sObj.optInt("scrollSpeed", 3)
                val mirH = sObj.optBoolean("isMirroredHorizontal", false)
                val mirV = sObj.optBoolean("isMirroredVertical", false)

                val contentFilename = sObj.optString("contentFilename", "speech_$oldId.txt")
                val extractedContentFile = File(tempDir, "$SPEECHES_FOLDER/$contentFilename")
                val content = when {
                    // Text comes from the extracted file only when its name stays inside the
                    // speeches folder and the file exists. Otherwise an inline content key is
                    // used, or else an empty string. Example: contentFilename
                    // ../speechmaker_backup_manifest.json fails isWithin and falls back.
                    isWithin(File(tempDir, SPEECHES_FOLDER), extractedContentFile) && extractedContentFile.exists() ->
                        extractedContentFile.readText(Charsets.UTF_8)
                    else -> sObj.optString("content", "")
                }

                // Fall back to alternate key names (date / textColor)
                val speechDate = sObj.optString("speechDate", sObj.optString("date", ""))
                val fontFamily = sObj.optString("fontFamily", "Roboto-Regular.ttf")
                val fgColor = sObj.optString("foregroundColorHex", sObj.optString("textColor", "#FFFFFF"))
                val bgColor = sObj.optString("backgroundColorHex", "#000000")
                val hlColor = sObj.optString("highlightColorHex", "#FFEB3B")
                // A missing timestamp becomes the time of the restore.
                val createdAt = sObj.optLong("createdAt", System.currentTimeMillis())
                val updatedAt = sObj.optLong("updatedAt", System.currentTimeMillis())

                // id 0 lets the repository assign a new ID, which insertSpeech returns for the
                // mapping.
                val speech = SpeechEntity(
                    id = 0L,
                    title = title,
                    author = author,
                    orator = orator,
                    location = location,
                    speechDate = speechDate,
                    content = content,
                    fontSize = fontSize,
                    fontFamily = fontFamily,
                    backgroundColorHex = bgColor,
                    foregroundColorHex = fgColor,
                    highlightColorHex = hlColor,
                    scrollSpeed = scrollSpeed,
                    isMirroredHorizontal = mirH,
                    isMirroredVertical = mirV,
                    createdAt = createdAt,
                    updatedAt = updatedAt
                )

                val newId = repository.insertSpeech(speech)
                speechIdMapping[oldId] = newId
                importedSpeechesCount++
            }

            // 4. Import recordings metadata into repository and copy file system blobs
            val appRecordingsDir = File(context.filesDir, "recordings")
            // Media is copied under the app's private files folder, which is not cleaned up with
            // the temporary folder.
            appRecordingsDir.mkdirs()

            for (i in 0 until recordingsArr.length()) {
                val rObj = recordingsArr.getJSONObject(i)
                val oldSpeechId = rObj.getLong("speechId")

                // Skip recordings whose speech was not restored
                val mappedSpeechId = speechIdMapping[oldSpeechId] ?: continue

                // A stored durationMs wins. Otherwise durationSeconds is scaled, so 12 seconds
                // becomes 12000 ms, and with neither key the duration is 0.
                val durationMs = rObj.optLong("durationMs", rObj.optInt("durationSeconds", 0) * 1000L)
                val isVideo = rObj.optBoolean("isVideo", false)
                // "filename", the media's entry name, is tried first, then the stored "fileName",
                // and only then a generated name based on the array index.
                val filename = rObj.optString("filename", rObj.optString("fileName", "rec_$i.mp4"))

                // Locate internal media inside extracted directory
                val tempMediaFile = File(tempDir, "$RECORDINGS_FOLDER/$filename")
                // A recording whose media entry is missing or escapes the recordings folder is
                // skipped without error and not counted.
                if (isWithin(File(tempDir, RECORDINGS_FOLDER), tempMediaFile) && tempMediaFile.exists()) {
                    // Copy into active app storage, renaming to a unique key to prevent existing file collisions
                    val targetMediaFile = File(appRecordingsDir, "${System.currentTimeMillis()}_$filename")
                    // A name with separators or .. could point outside the recordings folder; such
                    // a recording is skipped.
                    if (!isWithin(appRecordingsDir, targetMediaFile)) {
                        continue
                    }
                    // overwrite = true replaces any file already at the target path.
                    tempMediaFile.copyTo(targetMediaFile, overwrite = true)

                    val recording = RecordingEntity(
                        id = 0L,
                        speechId = mappedSpeechId,
                        fileName = targetMediaFile.name,
                        filePath = targetMediaFile.absolutePath,
                        durationMs = durationMs,
                        isVideo = isVideo,
                        recordedAt = rObj.optLong("recordedAt", rObj.optLong("createdAt", System.currentTimeMillis()))
                    )

                    repository.insertRecording(recording)
                    importedRecordingsCount++
                }
            }

            // The counts reflect only rows inserted here. totalBytes stays 0 because restore does
            // not add up sizes.
            BackupStats(
                speechCount = importedSpeechesCount,
                recordingCount = importedRecordingsCount,
                totalBytes = 0L
            )
        } finally {
            // Cleanup temp files
            tempDir.deleteRecursively()
        }
    }
}
