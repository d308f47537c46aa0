/*
 * Generic Gson envelope for API replies, holding the payload in data, a status word in type, an
 * optional message and paging counts; isSuccess reads only type.
 */
package co.miririo.android.zuperforms.api.response

import android.annotation.SuppressLint
import com.google.gson.annotations.SerializedName

data class BaseResponse<T>(
    @SerializedName("data")
    val data: T?,
    @SerializedName("type")
    val type: String,
    @SerializedName("message")
    val message: String?,
    @SerializedName("total_records")
    val totalRecords: Int?,
    @SerializedName("current_page")
    val currentPage: Int?,
    @SerializedName("total_pages")
    val totalPages: Int?
) {
    @SuppressLint("DefaultLocale")
    fun isSuccess(): Boolean {
        // Lowercasing makes the check case-insensitive, so "SUCCESS" and "Success" both pass; the
        // suppression covers toLowerCase using the default locale.
        return type.toLowerCase() == "success"
    }
}
