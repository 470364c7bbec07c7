/*
 * Turns a photo file upright in place. The EXIF orientation picks an angle, the decoded bitmap is
 * rotated by it, and the result is written back over the same path as a JPEG at quality 100.
 */
package com.sollenia.sdk.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import java.io.FileOutputStream

object PhotoFileUtil {
    // Rewrites the JPEG upright when its EXIF orientation says it is turned.
    fun amendRotatePhoto(path: String, context: Context, a: Boolean, b: Boolean) {
        // Normal, missing and mirrored orientations fall to else and return, leaving the file
        // untouched.
        val degrees = when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return
        }
        val bm = BitmapFactory.decodeFile(path)
        // A 90 degree turn of a 4000x3000 bitmap gives 3000x4000.
        val upright = Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, Matrix().apply { postRotate(degrees) }, true)
        FileOutputStream(path).use { upright.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    }
}
