/*
 * Gson body for one filled checklist: its name, an optional description, the company_checklist
 * string and the submitted items as a JSON array.
 */
package co.miririo.android.zuperforms.api.request.checklist

import com.google.gson.annotations.SerializedName

data class ChecklistRequest(
    @SerializedName("checklist_name")
    val checklistName: String,
    @SerializedName("checklist_description")
    val checklistDescription: String?,
    @SerializedName("company_checklist")
    val companyChecklist: String,
    @SerializedName("checklist_submission")
    val checklistSubmission: List<ChecklistItemRequest>
)
