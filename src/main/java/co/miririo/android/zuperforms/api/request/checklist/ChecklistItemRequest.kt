/*
 * Gson request body for one checklist entry, where fieldName is sent as label and the nullable
 * fieldKey as answer.
 */
package co.miririo.android.zuperforms.api.request.checklist

import com.google.gson.annotations.SerializedName

data class ChecklistItemRequest(
    @SerializedName("label")
    val fieldName: String,
    @SerializedName("answer")
    val fieldKey: String?,
    @SerializedName("field_type")
    val fieldType: String
)
