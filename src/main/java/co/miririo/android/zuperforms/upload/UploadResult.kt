/*
 * Gson reads an upload reply, keeping only its non-null attachment_path string.
 */
package co.miririo.android.zuperforms.upload

import com.google.gson.annotations.SerializedName

data class UploadResult(
    @SerializedName("attachment_path")
    val attachmentPath: String
)
