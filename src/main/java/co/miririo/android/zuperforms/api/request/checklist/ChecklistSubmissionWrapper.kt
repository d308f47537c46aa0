/*
 * Nests a ChecklistRequest under the user_checklist key as the outer JSON object.
 */
package co.miririo.android.zuperforms.api.request.checklist

import com.google.gson.annotations.SerializedName

data class ChecklistSubmissionWrapper(
    @SerializedName("user_checklist")
    val userChecklist: ChecklistRequest
)
