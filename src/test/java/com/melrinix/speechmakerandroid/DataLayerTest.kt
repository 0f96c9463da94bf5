/*
 * Each test first resets the database singleton and the DataStore, may place legacy files or an
 * old-format database, then starts the app and polls until its start-up work has settled before
 * asserting. The tests cover the legacy import and catalog seeding, the upgrade of a version-2
 * database, a backup zip written and read back through a content URI, and the trial and billing
 * flags. Every wait goes through waitFor, which rereads a suspend value every 20 ms and fails
 * after ten seconds rather than hanging.
 */
package com.melrinix.speechmakerandroid

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.datastore.preferences.core.edit
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melrinix.speechmakerandroid.data.backup.SpeechBackupManager
import com.melrinix.speechmakerandroid.data.catalog.DefaultCatalog
import com.melrinix.speechmakerandroid.data.db.AudienceFeedbackEntity
import com.melrinix.speechmakerandroid.data.db.RecordingEntity
import com.melrinix.speechmakerandroid.data.db.SpeechDatabase
import com.melrinix.speechmakerandroid.data.db.SpeechEntity
import com.melrinix.speechmakerandroid.data.migration.LegacyDataMigrator
import com.melrinix.speechmakerandroid.data.preferences.dataStore
import java.io.File
import java.io.ObjectOutputStream
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The data layer through the app's own start. Robolectric hosts a plain Application so that each
 * test can place files first and then start SpeechMakerApplication as Android does (attach, then
 * onCreate). The database and DataStore are process singletons, so each test begins and ends as a
 * fresh install.
 */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class DataLayerTest {
    /**
     * The started app is attached to this Application's base context, so files and preferences set
     * up through host are the ones the app sees.
     */
    private val host = ApplicationProvider.getApplicationContext<Application>()
    private val catalog = DefaultCatalog.allCatalogItems
    /**
     * Picks a catalog item whose title has no slash, because its title is later used as a file
     * name under DefaultSpeeches.
     */
    private val owned = catalog.first { '/' !in it.title }
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private val day = 24L * 60 * 60 * 1000

    @Before
    @After
    fun freshInstall() {
        // Closing the open database before clearing INSTANCE releases its file, so the next
        // getInstance opens it again instead of reusing a stale handle.
        val instance = SpeechDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (instance.get(null) as SpeechDatabase?)?.close()
        instance.set(null, null)
        // Removes every stored preference, so values such as the first-launch timestamp do not
        // carry over from one test to the next.
        runBlocking { host.dataStore.edit { it.clear() } }
    }

    /** Starts the app and waits until its start-up migration has left [speeches] rows. */
    private fun start(speeches: Int = catalog.size): SpeechMakerApplication {
        val app = SpeechMakerApplication()
        // attach is not public, so it is called by reflection. It gives the new app its base
        // context before onCreate, in the same order Android uses.
        Application::class.java.getDeclaredMethod("attach", Context::class.java).apply { isAccessible = true }.invoke(app, host.baseContext)
        app.onCreate()
        // onCreate can return before the rows are written, so the count is polled. The default of
        // catalog.size matches a fresh start that seeds the whole catalog.
        waitFor({ app.database.speechDao().getSpeechCount() }) { it == speeches }
        return app
    }

    private fun <T> waitFor(read: suspend () -> T, done: (T) -> Boolean): T = runBlocking {
        // withTimeout throws after 10,000 ms, which fails the test.
        withTimeout(10_000) {
            var value = read()
            // The last value read is returned, so callers can also use the value they waited for.
            while (!done(value)) { delay(20); value = read() }
            value
        }
    }

    @Test
    fun freshStartSeedsCatalogAndMigratesLegacySpeech() {
        // The legacy layout keeps each script as <title>.txt under DefaultSpeeches and its
        // metadata as a serialized FileInfo under Attribs/<title>.
        val root = File(host.filesDir, "SpeechMaker").apply { File(this, "Attribs").mkdirs() }
        val speeches = File(root, "DefaultSpeeches").apply { mkdirs() }
        File(speeches, "Town Hall.txt").writeText("Friends, thank you.")
        ObjectOutputStream(File(root, "Attribs/Town Hall").outputStream()).use {
            // A size of 60 and a speed of 0 lie outside the prompter's ranges, so the import has
            // to adjust them.
            it.writeObject(FileInfo().apply { author = "Ann"; orator = "The Mayor"; location = "City Hall"; dateTime = "2015-05-01"; fontSize = "60"; scrolSpeed = "0" })
        }
        // The take sits in the <title>_rec folder and has a fixed modification time, which the
        // imported recording is expected to carry as recordedAt.
        val take = File(speeches, "Town Hall_rec/take1.m4a").apply { parentFile!!.mkdirs(); writeText("audio"); setLastModified(1_600_000_000_000) }
        File(speeches, "The Last Lecture - Randy Pausch.txt").writeText("Not imported")
        // The user's file for a catalog title has to win over seeding.
        File(speeches, "${owned.title}.txt").writeText("My own version")

        // With n catalog items the expected count is n + 1: the owned title appears once, from the
        // user's file, the other n - 1 are seeded, and Town Hall adds one more. The skipped file
        // adds none.
        val app = start(catalog.size + 1)
        val dao = app.database.speechDao()
        val rows = runBlocking { dao.getAllSpeechesList() }
        val town = rows.single { it.title == "Town Hall" }
        assertEquals(listOf("Ann", "The Mayor", "City Hall", "2015-05-01", "Friends, thank you."), listOf(town.author, town.orator, town.location, town.speechDate, town.content))
        // Legacy sizes and speeds are clamped into the prompter's ranges.
        assertEquals(52 to 1, town.fontSize to town.scrollSpeed)
        val recording = runBlocking { app.database.recordingDao().getRecordingsForSpeechSync(town.id) }.single()
        assertEquals(take.absolutePath to 1_600_000_000_000, recording.filePath to recording.recordedAt)
        assertTrue(rows.none { it.title.startsWith("The Last Lecture") })
        // A catalog title the user already has is not seeded again; the rest are, as defaults.
        assertEquals("My own version", rows.single { it.title == owned.title }.content)
        assertEquals((catalog - owned).map { it.title }.toSet(), rows.filter { it.isDefault }.map { it.title }.toSet())

        // The next start imports nothing twice.
        runBlocking { LegacyDataMigrator(app, dao, app.database.recordingDao(), app.preferencesRepository).checkAndMigrate() }
        // Calling the migration a second time must leave the row count unchanged.
        assertEquals(rows.size, runBlocking { dao.getSpeechCount() })
    }

    @Test
    fun versionTwoDatabaseIsMigratedToThree() {
        // Version 2 is version 1's two tables plus what MIGRATION_1_2 adds.
        val config = SupportSQLiteOpenHelper.Configuration.builder(host).name("speechmaker.db").callback(object : SupportSQLiteOpenHelper.Callback(2) {
            override fun onCreate(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE `speeches` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `author` TEXT NOT NULL, `orator` TEXT NOT NULL, `location` TEXT NOT NULL, `speechDate` TEXT NOT NULL, `content` TEXT NOT NULL, `fontSize` INTEGER NOT NULL, `fontFamily` TEXT NOT NULL, `backgroundColorHex` TEXT NOT NULL, `foregroundColorHex` TEXT NOT NULL, `highlightColorHex` TEXT NOT NULL, `scrollSpeed` INTEGER NOT NULL, `isMirroredHorizontal` INTEGER NOT NULL, `isMirroredVertical` INTEGER NOT NULL, `ttsSpeed` REAL NOT NULL, `ttsPitch` REAL NOT NULL, `ttsLanguage` TEXT NOT NULL, `isDefault` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL)")
                db.execSQL("CREATE TABLE `recordings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `speechId` INTEGER NOT NULL, `fileName` TEXT NOT NULL, `filePath` TEXT NOT NULL, `durationMs` INTEGER NOT NULL, `isVideo` INTEGER NOT NULL, `recordedAt` INTEGER NOT NULL, FOREIGN KEY(`speechId`) REFERENCES `speeches`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                db.execSQL("CREATE INDEX `index_recordings_speechId` ON `recordings` (`speechId`)")
                SpeechDatabase.MIGRATION_1_2.migrate(db)
                // One value per column of the speeches table, in declared order. Its title and
                // content must come through the upgrade.
                val row = arrayOf<Any>(1, "Old speech", "", "", "", "", "Kept text", 22, "Roboto-Regular.ttf", "#FFFFFF", "#000000", "#FFEB3B", 3, 0, 0, 1.0, 1.0, "", 0, 5, 5)
                // joinToString's default ", " separator gives one ? placeholder per value, bound
                // from row.
                db.execSQL("INSERT INTO speeches VALUES (${row.joinToString { "?" }})", row)
            }
            override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
        }).build()
        // Reading writableDatabase runs onCreate. Closing it right away frees the file before the
        // app's database opens the same name.
        FrameworkSQLiteOpenHelperFactory().create(config).apply { writableDatabase; close() }

        val speech = runBlocking { SpeechDatabase.getInstance(host).speechDao().getAllSpeechesList() }.single()
        // Speeches is the category expected on a row that existed before the upgrade.
        assertEquals(listOf("Old speech", "Kept text", "Speeches"), listOf(speech.title, speech.content, speech.category))
    }

    @Test
    fun backupZipRoundTripsSpeechesAndRecordings() {
        // start() has already waited for the seeded catalog, so after Keynote is inserted there
        // are catalog.size + 1 speeches.
        val app = start()
        val repo = app.repository
        // The font size, scroll speed and mirroring are not left at their defaults, so the
        // restored copy can be checked field by field.
        val id = runBlocking { repo.insertSpeech(SpeechEntity(title = "Keynote", content = "Hello all", fontSize = 40, scrollSpeed = 7, isMirroredHorizontal = true)) }
        val media = File(host.filesDir, "recordings/take.m4a").apply { parentFile!!.mkdirs(); writeText("audio") }
        // The name the take is shown under differs from its file's name, by which the zip holds it.
        val saved = RecordingEntity(speechId = id, fileName = "Opening take", filePath = media.path, durationMs = 1000, isVideo = true, recordedAt = 77)
        val takeId = runBlocking { repo.insertRecording(saved) }
        runBlocking { repo.insertAudienceFeedback(AudienceFeedbackEntity(speechId = id, recordingId = takeId, reviewerName = "Eli", feedbackType = "REACTION")) }
        // Saving the take again updates it in place, so its feedback stays linked to it.
        runBlocking { repo.insertRecording(saved.copy(id = takeId, durationMs = 4200)) }
        assertEquals(listOf<Long?>(takeId), runBlocking { repo.getFeedbackForSpeech(id).first() }.map { it.recordingId })
        // The document the user picks, as the system's file picker hands it over.
        val zip = Uri.parse("content://com.android.externalstorage.documents/document/backup.zip")
        val zipFile = File(host.cacheDir, "backup.zip")
        shadowOf(host.contentResolver).registerOutputStreamSupplier(zip) { zipFile.outputStream() }
        // Both suppliers open the same cache file, so the restore reads what the export wrote.
        shadowOf(host.contentResolver).registerInputStreamSupplier(zip) { zipFile.inputStream() }
        val (speeches, recordings) = runBlocking { repo.allSpeeches.first() to repo.allRecordings.first() }

        // getOrThrow rethrows the stored failure, so an export or restore error fails the test
        // with its cause.
        val exported = SpeechBackupManager.exportBackup(app, speeches, recordings, zip).getOrThrow()
        val restored = runBlocking { SpeechBackupManager.restoreBackup(app, zip, repo) }.getOrThrow()
        assertEquals(catalog.size + 1 to 1, exported.speechCount to exported.recordingCount)
        assertEquals(catalog.size + 1 to 1, restored.speechCount to restored.recordingCount)
        // The restore adds rows instead of overwriting them: exactly one Keynote with a new id has
        // to exist.
        val copy = runBlocking { repo.allSpeeches.first() }.single { it.title == "Keynote" && it.id != id }
        assertEquals(listOf<Any>("Hello all", 40, 7, true), listOf(copy.content, copy.fontSize, copy.scrollSpeed, copy.isMirroredHorizontal))
        val take = runBlocking { repo.getRecordingsForSpeech(copy.id).first() }.single()
        // A duration of 4200 shows that the export took the updated take, and the file text shows
        // that the media bytes were copied.
        assertEquals(listOf<Any>("audio", 4200L, true, 77L), listOf(File(take.filePath).readText(), take.durationMs, take.isVideo, take.recordedAt))
        assertTrue(take.filePath != media.path)
    }

    @Test
    fun billingReportsUnpaidWhileTheTrialDecidesFullAccess() {
        val app = start()
        val prefs = app.preferencesRepository
        val billing = app.billingRepository
        // On this host the refresh leaves the account unpaid and offers no products.
        billing.refreshReleaseBillingTruthNow()
        assertFalse(billing.isProUser.value)
        assertTrue(billing.availableProducts.value.isEmpty())
        // The start records the first launch, which opens the 15-day trial.
        waitFor({ prefs.firstLaunchTimestamp.first() }) { it != 0L }
        assertEquals(true to 15, runBlocking { prefs.isFullAccessActive.first() to prefs.trialDaysRemaining.first() })

        // Sixteen days back is one day past the 15-day trial.
        val firstLaunch = System.currentTimeMillis() - 16 * day
        runBlocking { prefs.setFirstLaunchTimestamp(firstLaunch) }
        // The days remaining stop at 0 rather than going negative.
        assertEquals(listOf<Any>(false, false, 0), runBlocking { listOf(prefs.isTrialActive.first(), prefs.isFullAccessActive.first(), prefs.trialDaysRemaining.first()) })
        // Starting again keeps the first launch, so the lock holds.
        assertEquals(firstLaunch, runBlocking { prefs.ensureFirstLaunchRecorded() })
        assertFalse(runBlocking { prefs.isFullAccessActive.first() })
    }
}
