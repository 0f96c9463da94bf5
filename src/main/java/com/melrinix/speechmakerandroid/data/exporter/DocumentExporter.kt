/*
 * Renders a speech as a paginated A4 PDF in the app cache and passes that PDF, the plain text, or
 * an audio or video file to the system share chooser. For the PDF, the title, a metadata line and
 * the body are each measured with StaticLayout. The page count comes from the body height left
 * over after the first-page header. Every page then redraws the same body layout, shifted up and
 * clipped, so each page shows the next slice. The file share methods wrap the file in a
 * FileProvider content URI with a read grant and start the chooser from the given context.
 */
package com.melrinix.speechmakerandroid.data.exporter

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import androidx.core.content.FileProvider
import com.melrinix.speechmakerandroid.data.db.SpeechEntity
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DocumentExporter {

    suspend fun exportSpeechToPdf(
        context: Context,
        speech: SpeechEntity
    ): Result<File> = withContext(Dispatchers.IO) {
        val pdfDoc = PdfDocument()
        try {
            // A4 page size in PostScript points
            val pageWidth = 595
            val pageHeight = 842
            val margin = 48f
            // 595 - 2 * 48 = 499 points; all three layouts wrap to this width, so text never runs
            // into the side margins.
            val contentWidth = (pageWidth - 2 * margin).toInt()

            // 1. Text styling paints
            val textTitlePaint = TextPaint().apply {
                color = Color.BLACK
                textSize = 22f
                isFakeBoldText = true
                isAntiAlias = true
            }

            val textMetaPaint = TextPaint().apply {
                color = Color.rgb(100, 100, 100)
                textSize = 11f
                isAntiAlias = true
            }

            val textBodyPaint = TextPaint().apply {
                color = Color.rgb(30, 30, 30)
                textSize = 13.5f
                isAntiAlias = true
            }

            val linePaint = Paint().apply {
                color = Color.rgb(200, 200, 200)
                strokeWidth = 1.5f
            }

            // 2. Metadata stats
            val wordCount = speech.content.split(Regex("\\s+")).count { it.isNotBlank() }
            // Assumes 130 words per minute, truncated, with a floor of 1: 300 words gives 2.3, so
            // 2 min, and 50 words gives 0, raised to 1.
            val estMinutes = maxOf(1, (wordCount / 130.0).toInt())
            // Blank author, date or location fields become null and are dropped, so the word count
            // entry is the only part that is always present, e.g. "Author: X  •  412 words (~3
            // min)".
            val statStr = listOf(
                speech.author.takeIf { it.isNotBlank() }?.let { "Author: $it" },
                speech.speechDate.takeIf { it.isNotBlank() }?.let { "Date: $it" },
                speech.location.takeIf { it.isNotBlank() }?.let { "Location: $it" },
                "$wordCount words (~$estMinutes min)"
            ).filterNotNull().joinToString("  •  ")

            // 3. Compute header height dynamically
            val titleLayout = StaticLayout.Builder.obtain(
                speech.title,
                0,
                speech.title.length,
                textTitlePaint,
                contentWidth
            ).setAlignment(Layout.Alignment.ALIGN_NORMAL).build()

            val metaLayout = if (statStr.isNotBlank()) {
                StaticLayout.Builder.obtain(
                    statStr,
                    0,
                    statStr.length,
                    textMetaPaint,
                    contentWidth
                ).setAlignment(Layout.Alignment.ALIGN_NORMAL).build()
            } else null

            // The extra 24 matches the gaps added while drawing (4 after the title, 8 after the
            // meta line, 12 after the separator), so the body starts exactly headerHeight below
            // the top margin; change both together.
            val headerHeight = titleLayout.height + (if (metaLayout != null) metaLayout.height else 0) + 24f

            val bodyLayout = StaticLayout.Builder.obtain(
                speech.content,
                0,
                speech.content.length,
                textBodyPaint,
                contentWidth
            ).setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(4f, 1.25f)
                .build()

            val bodyHeight = bodyLayout.height

            // 4. Page dimensions and pagination setup
            val firstPageBodyCapacity = (pageHeight - 2 * margin - headerHeight).toInt()
            // Later pages hold 842 - 96 = 746 points of body height.
            val subsequentPageBodyCapacity = (pageHeight - 2 * margin).toInt()

            val remaining = bodyHeight - firstPageBodyCapacity
            // Ceiling division in Int: body 2000 and first capacity 666 leave 1334, and (1334 +
            // 745) / 746 = 2 extra pages, so 3 pages in total.
            val numExtraPages = if (remaining > 0) {
                (remaining + subsequentPageBodyCapacity - 1) / subsequentPageBodyCapacity
            } else 0

            val totalPages = 1 + numExtraPages
            // Y offset, in body-layout coordinates, of the first body row shown on the current
            // page; it grows by each page's capacity after that page is drawn.
            var topPositionOfBody = 0

            // 5. Draw pages
            for (pageNum in 0 until totalPages) {
                val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNum + 1).create()
                val page = pdfDoc.startPage(pageInfo)
                val canvas = page.canvas

                if (pageNum == 0) {
                    // Draw Header Block
                    canvas.save()
                    canvas.translate(margin, margin)
                    titleLayout.draw(canvas)
                    canvas.restore()

                    var currentY: Float = margin + titleLayout.height + 4f

                    metaLayout?.let {
                        canvas.save()
                        canvas.translate(margin, currentY)
                        it.draw(canvas)
                        canvas.restore()
                        currentY += it.height + 8f
                    } ?: run {
                        currentY += 8f
                    }

                    // Horizontal separator line
                    canvas.drawLine(margin, currentY, pageWidth - margin, currentY, linePaint)
                    currentY += 12f

                    // Clip out of margins and draw Body
                    canvas.save()
                    // The bottom clip at pageHeight - margin hides body rows past the first page's
                    // capacity; they appear on the next page, whose offset starts at
                    // firstPageBodyCapacity.
                    canvas.clipRect(margin, currentY, pageWidth - margin, pageHeight - margin)
                    canvas.translate(margin, currentY)
                    bodyLayout.draw(canvas)
                    canvas.restore()

                    topPositionOfBody += firstPageBodyCapacity
                } else {
                    // Draw subsequent page Body
                    canvas.save()
                    canvas.clipRect(margin, margin, pageWidth - margin, pageHeight - margin)
                    // Translating up by topPositionOfBody so that the next chunk of text enters the Clipped bounds
                    canvas.translate(margin, margin - topPositionOfBody)
                    bodyLayout.draw(canvas)
                    canvas.restore()

                    topPositionOfBody += subsequentPageBodyCapacity
                }

                // Draw footer (Page X of Y)
                val footerPaint = Paint().apply {
                    color = Color.rgb(130, 130, 130)
                    textSize = 10f
                    textAlign = Paint.Align.CENTER
                    isAntiAlias = true
                }
                // The baseline sits 24 points above the page bottom, inside the 48-point margin,
                // so the footer lies below the body clip region.
                canvas.drawText(
                    "Page ${pageNum + 1} of $totalPages  •  SpeechMaker",
                    pageWidth / 2f,
                    pageHeight - 24f,
                    footerPaint
                )

                pdfDoc.finishPage(page)
            }

            // Save to app specific cache directory
            val exportDir = File(context.cacheDir, "exports")
            if (!exportDir.exists()) exportDir.mkdirs()
            // Clean file name
            val cleanTitle = speech.title.replace(Regex("[^a-zA-Z0-9_-]"), "_").take(30)
            val pdfFile = File(exportDir, "${cleanTitle}_Speech.pdf")
            FileOutputStream(pdfFile).use { outputStream ->
                pdfDoc.writeTo(outputStream)
                outputStream.flush()
            }
            // Closing only after writeTo releases the document's native resources on success; the
            // catch block closes it on failure.
            pdfDoc.close()

            Result.success(pdfFile)
        } catch (e: Exception) {
            // Any exception is returned as a failure, so callers must check the Result rather than
            // catch. The document is closed too, unless a drawing step failed with its page still
            // open, where close itself throws.
            runCatching { pdfDoc.close() }
            Result.failure(e)
        }
    }

    fun sharePdf(context: Context, file: File, speechTitle: String) {
        // The authority is the package name plus ".fileprovider"; getUriForFile throws
        // IllegalArgumentException if the file is outside that provider's configured roots.
        val fileUri: Uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file
        )

        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, fileUri)
            putExtra(Intent.EXTRA_SUBJECT, "Speech: $speechTitle")
            putExtra(Intent.EXTRA_TEXT, "Here is the PDF copy of $speechTitle generated by SpeechMaker.")
            // Without this grant the receiving app could not open the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        context.startActivity(Intent.createChooser(intent, "Share Speech PDF"))
    }

    /**
     * Shares no file; the title serves as the subject and is repeated as the first line of the
     * text, above a blank line.
     */
    fun sharePlainText(context: Context, speech: SpeechEntity) {
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, speech.title)
            putExtra(Intent.EXTRA_TEXT, "${speech.title}\n\n${speech.content}")
        }
        context.startActivity(Intent.createChooser(sendIntent, "Share Speech Text"))
    }

    fun shareAudioRecording(context: Context, audioFile: File, speechTitle: String) {
        // A missing file returns silently without a chooser; sharePdf does no such check and
        // relies on the caller passing an existing file.
        if (!audioFile.exists()) return
        val fileUri: Uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            audioFile
        )

        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "audio/*"
            putExtra(Intent.EXTRA_STREAM, fileUri)
            putExtra(Intent.EXTRA_SUBJECT, "Speech Recording: $speechTitle")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(intent, "Share Rehearsal Recording"))
    }

    fun shareVideoRecording(context: Context, videoFile: File, speechTitle: String) {
        if (!videoFile.exists()) return
        val fileUri: Uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            videoFile
        )

        val intent = Intent(Intent.ACTION_SEND).apply {
            // The wildcard MIME type leaves the chooser open to any app that accepts video,
            // whatever the file's container.
            type = "video/*"
            putExtra(Intent.EXTRA_STREAM, fileUri)
            putExtra(Intent.EXTRA_SUBJECT, "Speech Video Take: $speechTitle")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(intent, "Share Video Take"))
    }
}
