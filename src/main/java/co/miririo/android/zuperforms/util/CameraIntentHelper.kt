/*
 * Builds the Intents the library hands to other apps and straightens photos taken by the camera.
 * createCaptureIntent prepares the file the camera writes into and returns its path.
 * rotateImageByExif reads the EXIF of a file at a path, such as that one, and turns a bitmap to
 * match.
 */
package co.miririo.android.zuperforms.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import co.miririo.android.zuperforms.R
import java.io.File

object CameraIntentHelper {

    /**
     * Opens the "powered by" website, whose address is the zf_website_url string.
     */
    fun createWebsiteIntent(context: Context): Intent {
        return Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.zf_website_url)))
    }

    /**
     * Makes a new empty JPEG file under the app's files/photos and an ACTION_IMAGE_CAPTURE intent
     * that writes there through ZuperFileProvider. Returns the file's content Uri, its path and the
     * intent.
     */
    fun createCaptureIntent(context: Context): Triple<Uri, String, Intent> {
        // The result of mkdirs is ignored. If the folder is still missing, createTempFile throws
        // an IOException.
        val directory = File(context.filesDir, "photos").apply { mkdirs() }
        val file = File.createTempFile("capture_", ".jpg", directory)
        // getUriForFile throws IllegalArgumentException unless this authority and the photos
        // folder match the app's FileProvider configuration.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        return Triple(uri, file.absolutePath, intent)
    }

    /**
     * Cameras often store the photo sideways and only record the turn in EXIF; this applies the
     * turn, so the upload shows upright without its EXIF. Returns the same bitmap when no turn is
     * recorded.
     */
    fun rotateImageByExif(bitmap: Bitmap, path: String): Bitmap {
        // A missing tag reads as ORIENTATION_NORMAL. Like every value other than the three turns,
        // it returns the input bitmap untouched.
        val degrees = when (ExifInterface(path).getAttributeInt(
            ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
        )) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return bitmap
        }
        val matrix = Matrix().apply { postRotate(degrees) }
        // filter=true smooths the scaled pixels. A 90 or 270 degree turn swaps the sides, so a
        // 40x30 photo comes back as 30x40.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
