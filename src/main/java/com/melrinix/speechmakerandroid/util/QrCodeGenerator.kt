package com.melrinix.speechmakerandroid.util

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * QR Code Generator
 * Generates ZXing BitMatrix and Bitmap QR codes in-memory.
 */
object QrCodeGenerator {

    /**
     * Encodes the given string into a square QR BitMatrix.
     *
     * @param content The text string to encode.
     * @param sizePx The target width/height in pixels.
     * @return The encoded BitMatrix, or null if the content is blank or encoding fails.
     */
    fun generateBitMatrix(
        content: String,
        sizePx: Int = 512,
    ): BitMatrix? {
        // Blank content returns null before ZXing is called.
        if (content.isBlank()) return null

        return try {
            // UTF-8 lets non-ASCII text encode; level M is medium error correction; margin 1 gives
            // a one-module quiet zone, narrower than ZXing's default.
            val hints =
                mapOf(
                    EncodeHintType.CHARACTER_SET to
                        "UTF-8",
                    EncodeHintType.ERROR_CORRECTION to
                        ErrorCorrectionLevel.M,
                    EncodeHintType.MARGIN to 1,
                )
            val writer = QRCodeWriter()
            // The matrix is at least sizePx square, but grows past it when the code needs more
            // modules than sizePx.
            writer.encode(
                content,
                BarcodeFormat.QR_CODE,
                sizePx,
                sizePx,
                hints,
            )
        } catch (e: Exception) {
            // Any encoding failure, such as content too long for a QR code, becomes null.
            null
        }
    }

    /**
     * Renders the encoded [BitMatrix] into an Android Bitmap.
     *
     * @param content The text string to encode.
     * @param sizePx The target width/height in pixels.
     * @param foregroundColor Color used for active matrix cells (default: Black).
     * @param backgroundColor Color used for clear matrix cells (default: White).
     * @return The rendered Bitmap, or null if failed.
     */
    fun generateQrBitmap(
        content: String,
        sizePx: Int = 512,
        foregroundColor: Int = Color.BLACK,
        backgroundColor: Int = Color.WHITE,
    ): Bitmap? {
        val bitMatrix =
            generateBitMatrix(
                content,
                sizePx,
            ) ?: return null

        return try {
            // Size comes from the matrix, not sizePx, since the two can differ.
            val width = bitMatrix.width
            val height = bitMatrix.height
            val pixelArray =
                IntArray(width * height)

            for (y in 0 until height) {
                // Row-major layout matching the setPixels stride: in a 512-wide matrix, (3, 2)
                // lands at index 2 * 512 + 3 = 1027.
                val offset = y * width
                for (x in 0 until width) {
                    pixelArray[offset + x] = if (bitMatrix.get(x, y)) foregroundColor else backgroundColor
                }
            }

            // ARGB_8888 keeps any alpha in the two colors.
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(
                pixelArray,
                0,
                width,
                0,
                0,
                width,
                height,
            )
            bitmap
        } catch (e: Exception) {
            null
        }
    }
}
