/*
 * One company checklist as Gson reads it from JSON, with its name, two status flags and its
 * ChecklistQuestion list bound to snake_case keys.
 */
package co.miririo.android.zuperforms.checklist.model

import com.google.gson.annotations.SerializedName

/**
 * Only the description is nullable.
 */
data class CompanyChecklist(
    @SerializedName("is_deleted")
    val isDeleted: Boolean,
    @SerializedName("is_active")
    val isActive: Boolean,
    @SerializedName("checklist_name")
    val checklistName: String,
    @SerializedName("checklist_description")
    val checklistDescription: String?,
    @SerializedName("checklist_questions")
    val checklistQuestions: List<ChecklistQuestion>,
    @SerializedName("company_checklist_uid")
    val companyChecklistUid: String
)
