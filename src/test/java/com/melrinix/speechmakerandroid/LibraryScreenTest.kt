/*
 * Drives the speech library screen as a user would, on a fixed 411×891 dp screen, and checks
 * results both on screen and in the repository. A fresh activity is launched before each test.
 * @After closes it, clears the database singleton and clears the preferences DataStore. The
 * helpers wait for the "N speeches" label, insert speeches, measure vertical positions and open a
 * card's menu through search. Import is simulated by answering the document picker's recorded
 * request with a file URI, and PDF export runs against PdfDocumentShadow, which writes real PDF
 * bytes through pdfbox.
 */
package com.melrinix.speechmakerandroid

import android.app.Activity
import android.content.Intent
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.datastore.preferences.core.edit
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.android.billingclient.api.BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
import com.android.billingclient.api.BillingResult
import com.melrinix.speechmakerandroid.billing.PlayBillingRepository
import com.melrinix.speechmakerandroid.data.catalog.DefaultCatalog
import com.melrinix.speechmakerandroid.data.db.SpeechDatabase
import com.melrinix.speechmakerandroid.data.db.SpeechEntity
import com.melrinix.speechmakerandroid.data.preferences.dataStore
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import java.io.File
import java.io.OutputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The speech library, driven through MainActivity as a user would. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp", shadows = [LibraryScreenTest.PdfDocumentShadow::class])
class LibraryScreenTest {
    /** The host part Robolectric lacks: PdfDocument has no natives here, so pages are written by pdfbox. */
    @Implements(PdfDocument::class)
    class PdfDocumentShadow {
        /**
         * Page infos in the order pages were started; writeTo emits one page per entry.
         */
        private val pages = mutableListOf<PdfDocument.PageInfo>()

        /**
         * Page's constructor is not public, so it is called by reflection with a blank Canvas.
         * Whatever the app draws goes to that Canvas and is not kept; only the page info is
         * recorded.
         */
        @Implementation
        fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page = PdfDocument.Page::class.java
            .getDeclaredConstructor(Canvas::class.java, PdfDocument.PageInfo::class.java)
            .apply { isAccessible = true }.newInstance(Canvas(), info).also { pages += info }

        @Implementation
        fun finishPage(page: PdfDocument.Page) = Unit

        /**
         * Each recorded page becomes an empty pdfbox page of the same width and height, so the
         * output is a valid PDF with the right page count and sizes but no drawn content.
         */
        @Implementation
        fun writeTo(out: OutputStream) = PDDocument().use { doc ->
            pages.forEach { doc.addPage(PDPage(PDRectangle(it.pageWidth.toFloat(), it.pageHeight.toFloat()))) }
            doc.save(out)
        }

        @Implementation
        fun close() = Unit
    }

    private lateinit var ui: UiDriver
    /**
     * Read through the current activity, so it works only while the scenario is open.
     */
    private val app get() = ui.activity().application as SpeechMakerApplication

    @Before
    fun launch() {
        ui = UiDriver().launch()
    }

    @After
    fun freshDatabaseForTheNextTest() {
        // Robolectric keeps statics between tests: drop the database singleton and clear the cached
        // preferences so each test starts from a fresh install.
        val host = app
        // app needs the live activity, which is why the application is captured into host before
        // the scenario closes.
        ui.scenario.close()
        SpeechDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        runBlocking { host.dataStore.edit { it.clear() } }
    }

    /**
     * Compares whole text entries for equality, so "1 speech" is not matched by "11 speeches" and
     * a title is not matched by a longer text containing it.
     */
    private fun showsExactly(text: String) =
        ui.nodes().any { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }

    /**
     * Uses the singular label for one: a count of 1 waits for "1 speech", a count of 3 for "3
     * speeches".
     */
    private fun waitForCount(count: Int) =
        ui.waitUntil("$count listed") { showsExactly(if (count == 1) "1 speech" else "$count speeches") }

    private fun insert(vararg speeches: SpeechEntity) = runBlocking { speeches.forEach { app.repository.insertSpeech(it) } }

    /**
     * Smaller values are higher on screen, so comparing tops gives list order.
     */
    private fun top(title: String) = ui.find(title).boundsInRoot.top

    /** Lists the one speech [title] and opens its card's menu. */
    private fun openCardMenu(title: String) {
        ui.type("Search", title)
        waitForCount(1)
        // The search leaves one card, and its "More options" button is taken to be the lowest one
        // on screen, below any other button with that label.
        ui.click(ui.all("More options").maxBy { it.boundsInRoot.top })
    }

    @Test
    fun firstStartListsTheSeededCatalog() {
        waitForCount(DefaultCatalog.allCatalogItems.size)
        assertTrue(DefaultCatalog.allCatalogItems.any { ui.exists(it.title) })
        ui.find("15-Day Full Access Trial: 15 days remaining")
    }

    @Test
    fun searchNarrowsTheList() {
        waitForCount(DefaultCatalog.allCatalogItems.size)
        ui.type("Search", "turtle")
        waitForCount(1)
        ui.find("Show & Tell: My Pet Turtle")
    }

    @Test
    fun sortMenuReordersTheList() {
        // Probe Early has the later modified time (9000 vs 2000) but the earlier creation time
        // (1000 vs 5000), so each sort puts the two in a different order.
        insert(
            SpeechEntity(title = "Probe Early", content = "probe", createdAt = 1_000, updatedAt = 9_000),
            SpeechEntity(title = "Probe Late", content = "probe", createdAt = 5_000, updatedAt = 2_000)
        )
        ui.type("Search", "Probe")
        waitForCount(2)
        assertTrue(top("Probe Early") < top("Probe Late")) // date modified, newest first
        ui.click("Sort & Order")
        ui.click("Date created")
        // By date created, newest first, Late (5000) now sits above Early (1000).
        ui.waitUntil("created order") { top("Probe Late") < top("Probe Early") }
        ui.click("Sort & Order")
        ui.click("Oldest first")
        // Oldest first by date created flips them back: Early (1000) above Late (5000).
        ui.waitUntil("oldest first") { top("Probe Early") < top("Probe Late") }
    }

    @Test
    fun deleteRemovesASpeechAndUndoBringsItBack() {
        insert(SpeechEntity(title = "Doomed Draft", content = "gone soon"))
        openCardMenu("Doomed Draft")
        ui.click("Delete speech")
        ui.find("Deleted \"Doomed Draft\"")
        // The snackbar text also contains the title, so the exact-match check is what shows that
        // the card itself has gone.
        ui.waitUntil("deleted") { !showsExactly("Doomed Draft") }
        // The repository is checked as well as the list, so the deletion is not only hidden on
        // screen.
        assertTrue(runBlocking { app.repository.allSpeeches.first() }.none { it.title == "Doomed Draft" })
        ui.click("Undo")
        ui.waitUntil("restored") { showsExactly("Doomed Draft") }
        assertTrue(runBlocking { app.repository.allSpeeches.first() }.any { it.title == "Doomed Draft" })
    }

    /** Picks [file] through the library's import and returns the speech it became. */
    private fun import(file: File): SpeechEntity {
        ui.openMoreMenu()
        ui.click("Import Document")
        val activity = ui.activity()
        // Robolectric records the picker request instead of opening it, and its action must be
        // ACTION_OPEN_DOCUMENT.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        // Answers the request as if the user had picked the file, handing its file URI back to the
        // activity.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The speech takes the file name without its extension: "Harbor Talk.txt" becomes "Harbor
        // Talk".
        val title = file.nameWithoutExtension
        // The import finishes asynchronously, so the repository is polled until the speech with
        // that title appears.
        ui.waitUntil("import") { runBlocking { app.repository.allSpeeches.first() }.any { it.title == title } }
        return runBlocking { app.repository.allSpeeches.first() }.first { it.title == title }
    }

    @Test
    fun importingATextFileAddsASpeech() {
        val file = File(app.cacheDir, "Harbor Talk.txt").apply { writeText("Friends, the harbor is open again.") }
        assertEquals("Friends, the harbor is open again.", import(file).content)
    }

    @Test
    fun importingAPdfAddsASpeechWithItsText() {
        val file = File(app.cacheDir, "Harbor Notes.pdf")
        // pdfbox-android needs its resource loader set up before documents are built.
        PDFBoxResourceLoader.init(app)
        PDDocument().use { doc ->
            val page = PDPage().also { doc.addPage(it) }
            PDPageContentStream(doc, page).use {
                it.beginText()
                it.setFont(PDType1Font.HELVETICA, 12f)
                it.newLineAtOffset(72f, 700f)
                // This single line of Helvetica text near the top of the page is what the import
                // must extract as the speech content.
                it.showText("The harbor opens at dawn.")
                it.endText()
            }
            doc.save(file)
        }
        assertEquals("The harbor opens at dawn.", import(file).content)
    }

    @Test
    fun pdfExportNeedsProThenWritesAPdfAndSharesIt() {
        insert(SpeechEntity(title = "Export Me", content = "A short speech to print."))
        openCardMenu("Export Me")
        ui.click("Export as PDF")
        ui.find("Upgrade to SpeechMaker Pro")
        val activity = ui.activity()
        // Without Pro, the export opens the upgrade dialog and starts no activity.
        assertNull(shadowOf(activity).peekNextStartedActivity())
        ui.click("Close")
        app.billingRepository.setProStatus(true) // the test's own call
        openCardMenu("Export Me")
        ui.click("Export as PDF")
        // The export runs in the background, and the chooser appears as the next started activity
        // once the file is written.
        ui.waitUntil("share intent") { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the real ACTION_SEND intent in EXTRA_INTENT.
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/pdf", send.type)
        @Suppress("DEPRECATION")
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The file is shared through the app's FileProvider, whose authority is the package name
        // plus ".fileprovider".
        assertEquals("${activity.packageName}.fileprovider", uri.authority)
        val pdf = File(activity.cacheDir, "exports/${uri.lastPathSegment}")
        // The file sits under cacheDir/exports, named by the URI's last segment. The leading
        // "%PDF" shows that the shadow's pdfbox writer produced it.
        assertEquals("%PDF", pdf.readText().take(4))
    }

    @Test
    fun afterTheTrialTheFabOpensTheUpgradeDialogWhichClearsABillingErrorOnClose() {
        runBlocking { app.preferencesRepository.expireTrialForTesting() }
        // The ended-trial label confirms the account is locked before the billing error is
        // injected.
        ui.find("15-Day Free Trial Ended")
        // A purchase that failed in the store leaves its error for the dialog.
        (app.billingRepository as PlayBillingRepository).onPurchasesUpdated(BillingResult(BILLING_UNAVAILABLE, "Store unreachable"), null)
        // The extended FAB clears its content's semantics, so it is the one unlabelled button.
        val fab = { ui.nodes().single {
            it.config.getOrNull(SemanticsActions.OnClick) != null && it.config.getOrNull(SemanticsProperties.Text) == null &&
                it.config.getOrNull(SemanticsProperties.ContentDescription) == null
        } }
        // fab is a lambda so the node is looked up afresh each time; single fails unless exactly
        // one node matches.
        ui.click(fab())
        ui.find("Upgrade to SpeechMaker Pro")
        // The store returns no products here, so the dialog shows this message alongside the
        // stored error.
        assertTrue(ui.exists("No Pro products are available"))
        ui.find("Store unreachable")
        ui.click("Close")
        ui.click(fab())
        ui.find("Upgrade to SpeechMaker Pro")
        // Closing the dialog must have cleared the stored error, so reopening shows none.
        assertFalse(ui.exists("Store unreachable"))
    }
}
