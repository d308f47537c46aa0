/*
 * Removes a stored photo by its path. A failure shows only as the Boolean result.
 */
package co.miririo.android.zuperforms.util

import java.io.File

object ImageFileHelper {

    /**
     * Returns false when there was no file at the path, or it could not be removed.
     */
    fun deleteImageFile(path: String): Boolean {
        return File(path).delete()
    }
}
