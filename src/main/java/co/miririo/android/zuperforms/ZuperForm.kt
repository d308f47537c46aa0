/*
 * Gives a host app one entry point to open the forms screen after configuring it once. init stores
 * the config and application context and copies the company fields into NetworkProvider's storage.
 * Each launch or showForm call first checks that init has run, then builds an Intent for
 * ZuperFormMainActivity. It starts that Intent either in a new task or for a result to a given
 * activity or fragment.
 */
package co.miririo.android.zuperforms

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import co.miririo.android.zuperforms.network.NetworkProvider
import co.miririo.android.zuperforms.ui.main.ZuperFormMainActivity
import co.miririo.android.zuperforms.util.FormState

object ZuperForm {

    const val FORM_RESULT = "form_result"

    internal lateinit var config : ZuperFormConfig
    internal lateinit var appContext: Context

    /**
     * Throws IllegalAccessException when init has not run; otherwise it always returns true, so
     * callers rely on it only for the throw.
     */
    private fun checkIsInitialized(): Boolean {
        if (!::config.isInitialized) {
            throw IllegalAccessException("You must call ZuperForm.init() before launching Forms view!")
        }
        return true
    }

    /**
     * Synchronized together with the check below, so of concurrent or repeated calls only the
     * first succeeds and any later one throws IllegalStateException.
     */
    @Synchronized
    fun init(context: Context, companyConfig : ZuperFormConfig) {

        check(!::config.isInitialized) { "ZuperForm is already initialized!" }
        this.appContext = context.applicationContext
        this.config = companyConfig
        // appContext must already be set here, because this first touch of NetworkProvider runs
        // its initializer, which reads ZuperForm.appContext.
        NetworkProvider.storage.companyId = companyConfig.companyId
        NetworkProvider.storage.companyName = companyConfig.companyName
        NetworkProvider.storage.companyLogoUrl = companyConfig.companyLogoUrl
    }


    fun launch() {
        checkIsInitialized()
        val intent = Intent(appContext, ZuperFormMainActivity::class.java)

        intent.apply {
            // Needed because appContext is the application context, not an Activity, when it calls
            // startActivity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        appContext.startActivity(intent)
    }

    fun showForm(checklistId: String,
                 checklistTitle: String? = null,
                 finishOnSubmission: Boolean = true) {
        checkIsInitialized()
        val intent = Intent(appContext, ZuperFormMainActivity::class.java)
        intent.apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // The target form travels as an extra under this key, and finish_on_submission defaults to
        // true.
        intent.putExtra("pending_action_nav", FormState.FormDetail(checklistId,checklistTitle))
        intent.putExtra("finish_on_submission", finishOnSubmission)
        appContext.startActivity(intent)
    }

    /**
     * Starts the form for a result, so requestCode comes back to the activity's onActivityResult;
     * no new-task flag is needed because an Activity starts it.
     */
    fun showForm(activity: Activity,
                 requestCode: Int,
                 checklistId: String,
                 checklistTitle: String? = null,
                 finishOnSubmission: Boolean = true) {
        checkIsInitialized()
        val intent = Intent(appContext, ZuperFormMainActivity::class.java)
        intent.apply {
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        intent.putExtra("pending_action_nav", FormState.FormDetail(checklistId,checklistTitle))
        intent.putExtra("finish_on_submission", finishOnSubmission)
        activity.startActivityForResult(
            intent,
            requestCode
        )
    }

    fun showForm(fragment: Fragment,
                 requestCode: Int,
                 checklistId: String,
                 checklistTitle: String? = null,
                 finishOnSubmission: Boolean = true) {
        checkIsInitialized()
        val intent = Intent(appContext, ZuperFormMainActivity::class.java)
        intent.apply {
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        intent.putExtra("pending_action_nav", FormState.FormDetail(checklistId,checklistTitle))
        intent.putExtra("finish_on_submission", finishOnSubmission)
        fragment.startActivityForResult(
            intent,
            requestCode
        )
    }

    /**
     * Only clears stored preferences; config and appContext stay set, so launch still works and
     * init still refuses a second call.
     */
    fun logout() {
        NetworkProvider.storage.clearAll()
    }

}
