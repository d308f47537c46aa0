/*
 * A closed set of screens, carried by MainViewModel and covered exhaustively by
 * ZuperFormMainActivity's when. The two data classes carry the form to open and the result to hand
 * back.
 */
package co.miririo.android.zuperforms.util

import co.miririo.android.zuperforms.data.model.formresult.FormResult
import java.io.Serializable

/**
 * The screen ZuperFormMainActivity shows. Serializable, since showForm hands a FormDetail over in
 * the launching Intent.
 */
sealed class FormState : Serializable {

    /** Signed out: the sign-in screen. */
    data object Idle : FormState()

    /** Signed in: the form list, or the form that showForm asked for. */
    data object Loading : FormState()

    /**
     * checklistTitle may be null.
     */
    data class FormDetail(val checklistId: String, val checklistTitle: String?) : FormState()

    /**
     * Carries the FormResult that may be put into the result Intent.
     */
    data class FormSubmissionSuccess(val formResult: FormResult) : FormState()
}
