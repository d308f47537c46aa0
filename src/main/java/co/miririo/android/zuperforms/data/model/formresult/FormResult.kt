package co.miririo.android.zuperforms.data.model.formresult

import java.io.Serializable

/**
 * What a submitted form hands back to the host app under ZuperForm.FORM_RESULT; items follow the
 * checklist's question order.
 */
data class FormResult(
    val companyChecklistUid: String,
    val checklistName: String,
    val userChecklistUid: String?,
    val items: List<FormResultItem>
) : Serializable
