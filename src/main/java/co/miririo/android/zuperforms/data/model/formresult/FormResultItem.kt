package co.miririo.android.zuperforms.data.model.formresult

import java.io.Serializable

/**
 * One question's label and the answer given to it, null when it was left unanswered.
 */
data class FormResultItem(
    val fieldName: String,
    val answer: String?
) : Serializable
