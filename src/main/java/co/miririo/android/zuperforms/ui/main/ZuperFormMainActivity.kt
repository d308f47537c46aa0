/*
 * Hosts every library screen in one container and lets MainViewModel decide which one. onCreate
 * picks the first state from whether an access token is stored. The observer maps each state to a
 * fragment, and replace either clears the back stack or adds to it.
 */
package co.miririo.android.zuperforms.ui.main

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import co.miririo.android.zuperforms.R
import co.miririo.android.zuperforms.ZuperForm
import co.miririo.android.zuperforms.network.NetworkProvider
import co.miririo.android.zuperforms.ui.checklist.FormListingFragment
import co.miririo.android.zuperforms.ui.errorstatus.LoginFragment
import co.miririo.android.zuperforms.ui.formdetail.FormDetailFragment
import co.miririo.android.zuperforms.ui.status.BaseStateActivity
import co.miririo.android.zuperforms.util.FormState

/**
 * The screen that launch() and showForm() start. It swaps its fragment as MainViewModel's state
 * changes: sign-in when signed out, then the list, or the form that showForm asked for.
 */
class ZuperFormMainActivity : BaseStateActivity() {

    private val mainViewModel: MainViewModel by viewModels()

    /**
     * The form from showForm's "pending_action_nav" extra; opened once, when the user is signed in.
     */
    private var pendingForm: FormState.FormDetail? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zuper_form_main)
        // Read again on every onCreate. The safe cast yields null when the extra is missing or
        // holds another type.
        pendingForm = intent.getSerializableExtra("pending_action_nav") as? FormState.FormDetail
        mainViewModel.getItem().observe(this, Observer { show(it) })
        // Only on a fresh start. After recreation the ViewModel keeps its state and LiveData hands
        // it to the new observer, so setting it again would reset the screen.
        if (savedInstanceState == null) {
            mainViewModel.setItem(
                if (NetworkProvider.storage.accessToken == null) FormState.Idle else FormState.Loading
            )
        }
    }

    private fun show(state: FormState) {
        when (state) {
            FormState.Idle -> replace(LoginFragment())
            FormState.Loading -> {
                val form = pendingForm
                // Cleared before use, so a later Loading in this activity shows the list rather
                // than reopening the same form.
                pendingForm = null
                if (form != null) show(form) else replace(FormListingFragment())
            }
            // A form opened from the list goes back to it; one opened by showForm has nothing below.
            is FormState.FormDetail -> replace(
                FormDetailFragment.newInstance(state.checklistId, state.checklistTitle),
                supportFragmentManager.findFragmentById(R.id.container) is FormListingFragment
            )
            is FormState.FormSubmissionSuccess -> {
                // With the finish_on_submission extra, the FormResult goes back to the starter of
                // this activity under ZuperForm.FORM_RESULT. Without it, the list is shown again.
                if (intent.getBooleanExtra("finish_on_submission", false)) {
                    setResult(RESULT_OK, Intent().putExtra(ZuperForm.FORM_RESULT, state.formResult))
                    finish()
                } else {
                    replace(FormListingFragment())
                }
            }
        }
    }

    private fun replace(fragment: Fragment, addToBackStack: Boolean = false) {
        // When nothing is added to the back stack, every earlier entry is popped first, so Back
        // leaves the activity. For example: list, then a form added to the stack, then success
        // pops the form's entry before the new list goes in.
        if (!addToBackStack) {
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .apply { if (addToBackStack) addToBackStack(null) }
            .commit()
    }
}
