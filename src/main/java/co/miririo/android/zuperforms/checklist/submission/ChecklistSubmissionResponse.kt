/*
 * Gson reads a checklist submission reply, keeping only its user_checklist_uid value.
 */
package co.miririo.android.zuperforms.checklist.submission

import com.google.gson.annotations.SerializedName

data class ChecklistSubmissionResponse(
    @SerializedName("user_checklist_uid")
    val userChecklistUid: String
)
