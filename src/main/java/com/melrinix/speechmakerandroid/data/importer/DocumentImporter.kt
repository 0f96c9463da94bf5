/*
 * Turns a document picked by URI into a SpeechEntity whose title, author and text come from the
 * file. importFromUri runs on the IO dispatcher. It first resolves a display name and MIME type,
 * then opens the stream once. The file is read as PDF, HTML or plain UTF-8 text, chosen by
 * extension or MIME type. Every outcome, including thrown exceptions, comes back as a Result. The
 * only shared state is the PDFBox init flag, which is set on the first PDF import.
 */
package com.melrinix.speechmakerandroid.data.importer

import android.content.Context
import android.net.Uri
import android.text.Spanned
import androidx.core.text.HtmlCompat
import com.melrinix.speechmakerandroid.data.db.SpeechEntity
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.text.PDFTextStripper
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DocumentImporter {

    /**
     * Set once PDFBoxResourceLoader.init has run, so later PDF imports skip that setup.
     */
    private var isPdfBoxInitialized = false

    private fun ensurePdfBoxInitialized(context: Context) {
        if (!isPdfBoxInitialized) {
            // The application context is passed so the loader keeps no reference to a
            // shorter-lived context.
            PDFBoxResourceLoader.init(context.applicationContext)
            isPdfBoxInitialized = true
        }
    }

    /**
     * Extracts file content and returns a SpeechEntity.
     */
    suspend fun importFromUri(context: Context, uri: Uri): Result<SpeechEntity> = withContext(Dispatchers.IO) {
        try {
            val contentResolver = context.contentResolver
            val fileName = getFileName(context, uri) ?: "Imported Speech"
            val mimeType = contentResolver.getType(uri) ?: ""
            // For "Talk.Final.PDF" this gives "pdf"; a name with no dot gives "", so only the MIME
            // type can select a branch.
            val extension = fileName.substringAfterLast('.', "").lowercase()

            val rawContent = contentResolver.openInputStream(uri)?.use { inputStream ->
                when {
                    // PDF is tested before HTML, so a file whose extension and MIME type disagree
                    // is read as PDF if either says PDF.
                    extension == "pdf" || mimeType == "application/pdf" -> {
                        ensurePdfBoxInitialized(context)
                        val document = PDDocument.load(inputStream)
                        try {
                            val stripper = PDFTextStripper()
                            val text = stripper.getText(document)
                            val cleaned = text.trim()

                            // Read PDF metadata
                            val info = document.documentInformation
                            // Blank metadata counts as absent, so "talk.pdf" with no title becomes
                            // "talk" and the author becomes "".
                            val metaTitle = info?.title?.takeIf { it.isNotBlank() }
                            val metaAuthor = info?.author?.takeIf { it.isNotBlank() } ?: ""

                            SpeechEntity(
                                title = metaTitle ?: fileName.substringBeforeLast('.'),
                                author = metaAuthor,
                                content = cleaned
                            )
                        } finally {
                            // The document is closed in finally, so it is released even when text
                            // extraction throws.
                            document.close()
                        }
                    }
                    extension == "html" || extension == "htm" || mimeType == "text/html" -> {
                        val html = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8)).readText()
                        // Markup is dropped by toString on the spanned result, leaving only the
                        // rendered text.
                        val spanned: Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT)
                        val cleaned = spanned.toString().trim()
                        SpeechEntity(
                            title = fileName.substringBeforeLast('.'),
                            content = cleaned
                        )
                    }
                    else -> {
                        // Default to plain text (.txt, or other plain representations like Markdown)
                        val text = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8)).readText()
                        val cleaned = text.trim()
                        SpeechEntity(
                            title = fileName.substringBeforeLast('.'),
                            content = cleaned
                        )
                    }
                }
            } ?: return@withContext Result.failure(IllegalArgumentException("Unable to open file stream"))

            // Applies to all three branches; for example, a PDF with no extractable text ends
            // here.
            if (rawContent.content.isBlank()) {
                return@withContext Result.failure(IllegalStateException("No readable text found in document"))
            }

            Result.success(rawContent)
        } catch (e: Exception) {
            // Errors from the resolver, PDFBox or decoding are returned as failures, not thrown to
            // the caller.
            Result.failure(e)
        }
    }

    private fun getFileName(context: Context, uri: Uri): String? {
        var result: String? = null
        // For content URIs, the provider's DISPLAY_NAME is preferred over the URI path.
        if (uri.scheme == "content") {
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val index = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
                    if (index >= 0) {
                        result = cursor.getString(index)
                    }
                }
            }
        }
        // The fallback keeps the last path segment, so "/docs/speech.txt" gives "speech.txt"; a
        // null path returns null, and the caller then uses "Imported Speech".
        if (result == null) {
            result = uri.path
            val cut = result?.lastIndexOf('/') ?: -1
            if (cut != -1) {
                result = result?.substring(cut + 1)
            }
        }
        return result
    }
}
