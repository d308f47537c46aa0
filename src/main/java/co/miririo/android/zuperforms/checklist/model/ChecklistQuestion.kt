/*
 * One checklist question, read by Gson from snake_case JSON keys; CompanyChecklist holds a list of
 * these.
 */
package co.miririo.android.zuperforms.checklist.model

import com.google.gson.annotations.SerializedName

/**
 * Options, field key and the dependant key and value are nullable; both flags, the name and the
 * type are not.
 */
data class ChecklistQuestion(
    @SerializedName("field_options")
    val fieldOptions: List<String>?,
    @SerializedName("is_mandatory")
    val isMandatory: Boolean,
    @SerializedName("is_dependant")
    val isDependant: Boolean,
    @SerializedName("field_name")
    val fieldName: String,
    @SerializedName("field_key")
    val fieldKey: String?,
    @SerializedName("field_type")
    val fieldType: String,
    @SerializedName("dependant_key")
    val dependantKey: String?,
    @SerializedName("dependant_value")
    val dependantValue: String?
)
