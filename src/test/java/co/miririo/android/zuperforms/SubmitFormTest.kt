/*
 * Robolectric tests that fill in a form page by page and submit it, checking what reaches the
 * server. Each test signs in, opens a form from the list or through ZuperForm.showForm, types or
 * picks answers on the ViewPager2 pages, then taps Submit and answers the confirm dialog. A loader
 * dialog covers the request, and the result is checked through stub.submissions, the screen that
 * follows and, for showForm, the Intent passed back to the calling activity. Error paths swap the
 * stub's checklists or expire its tokens between submits.
 */
package co.miririo.android.zuperforms

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import co.miririo.android.zuperforms.TestHost.openForm
import co.miririo.android.zuperforms.TestHost.page
import co.miririo.android.zuperforms.TestHost.screen
import co.miririo.android.zuperforms.TestHost.settle
import co.miririo.android.zuperforms.TestHost.signIn
import co.miririo.android.zuperforms.TestHost.snackbarText
import co.miririo.android.zuperforms.TestHost.waitUntil
import co.miririo.android.zuperforms.data.model.formresult.FormResult
import co.miririo.android.zuperforms.data.model.formresult.FormResultItem
import co.miririo.android.zuperforms.stubs.FormsApiStub
import co.miririo.android.zuperforms.ui.checklist.FormListingFragment
import co.miririo.android.zuperforms.ui.errorstatus.LoginFragment
import co.miririo.android.zuperforms.ui.formdetail.FormDetailFragment
import co.miririo.android.zuperforms.ui.main.ZuperFormMainActivity
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SubmitFormTest {

    /** The host app's screen that asks for a form's result. */
    class Caller : Activity() {
        var result: Intent? = null

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            if (requestCode == 42 && resultCode == RESULT_OK) result = data
        }
    }

    private lateinit var stub: FormsApiStub

    @Before
    fun setUp() {
        stub = TestHost.setUp()
        // The stub outlives each test and some tests replace or empty its checklists, so they are
        // reloaded from the JSON resource every time.
        stub.checklists = FormsApiStub.loadChecklists()
        // Cleared so that single() sees only this test's submission.
        stub.submissions.clear()
    }


    /** Taps Submit on the last page and answers the confirm dialog. */
    private fun ZuperFormMainActivity.submit(page: Int, answer: Int): AlertDialog {
        // The Submit button sits on the page view itself, which is why the page position is
        // needed.
        page(page).findViewById<View>(R.id.mfa_button_submit).performClick()
        settle()
        // The newest dialog is taken to be the confirm that the tap just opened.
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        // answer is a DialogInterface button constant: BUTTON_POSITIVE sends the form and
        // BUTTON_NEGATIVE cancels.
        confirm.getButton(answer).performClick()
        TestHost.idle()
        // Returned so a caller can tell this dialog apart from the loader shown after it.
        return confirm
    }

    @Test
    fun submittedFormIsSentAndTheListShowsAgain() {
        val activity = TestHost.launch()
        activity.signIn()
        activity.openForm(1)
        // Picks the group's first option; the payload below expects its label "Yes".
        activity.page(0).findViewById<RadioGroup>(R.id.radioGroup).getChildAt(0).performClick()
        activity.page(0).findViewById<View>(R.id.mfa_button_next).performClick()
        settle()
        activity.page(1).findViewById<EditText>(R.id.edit_answer).setText("All good")

        activity.submit(1, DialogInterface.BUTTON_NEGATIVE)
        settle()
        // Declining the confirm sends nothing.
        assertTrue(stub.submissions.isEmpty())

        val confirm = activity.submit(1, DialogInterface.BUTTON_POSITIVE)
        val loader = ShadowDialog.getLatestDialog()
        // After accepting, the newest dialog is a different one, the loader that covers the
        // request.
        assertNotSame(confirm, loader)
        waitUntil { activity.screen() is FormListingFragment }

        assertFalse(loader.isShowing)
        val sent = stub.submissions.single()
        assertEquals("cl-daily-safety", sent["company_checklist"].asString)
        assertEquals("Daily safety check", sent["checklist_name"].asString)
        // Answers go out as a JSON array in page order, each with the question's label, the answer
        // and the field type.
        assertEquals(
            "[{\"label\":\"Exits clear?\",\"answer\":\"Yes\",\"field_type\":\"RADIO\"}," +
                "{\"label\":\"Notes\",\"answer\":\"All good\",\"field_type\":\"TEXT\"}]",
            sent["checklist_submission"].toString()
        )
    }

    @Test
    fun twoTextPagesFarApartBothKeepTheirAnswers() {
        val form = FormsApiStub.loadChecklists()[0].asJsonObject
        val questions = form["checklist_questions"].asJsonArray
        // deepCopy keeps the new field_name off the first question; the copy is appended, giving
        // seven pages whose first and last take typed text.
        questions.add(questions[0].deepCopy().asJsonObject.apply { addProperty("field_name", "Remarks") })
        stub.checklists = JsonArray().apply { add(form) }
        val activity = TestHost.launch()
        activity.signIn()
        activity.openForm(0)
        activity.page(0).findViewById<EditText>(R.id.edit_answer).setText("Rui Costa")
        for (position in 0..5) {
            // Page 4 holds an AutoCompleteTextView; its first item is picked through the item
            // click listener, with null parent and view, before tapping Next.
            if (position == 4) activity.page(4).findViewById<AutoCompleteTextView>(R.id.edit_text).onItemClickListener.onItemClick(null, null, 0, 0)
            activity.page(position).findViewById<View>(R.id.mfa_button_next).performClick()
            settle()
        }
        // Page 6 is the appended copy of the first question.
        activity.page(6).findViewById<EditText>(R.id.edit_answer).setText("Aisle 4 light flickers")

        activity.submit(6, DialogInterface.BUTTON_POSITIVE)
        waitUntil { activity.screen() is FormListingFragment }

        // Both the first and the last answer must still hold their own text after six page turns.
        val answers = stub.submissions.single()["checklist_submission"].asJsonArray.map { it.asJsonObject["answer"] }
        assertEquals("Rui Costa", answers.first().asString)
        assertEquals("Aisle 4 light flickers", answers.last().asString)
    }

    @Test
    fun showFormForAResultSignsInOpensTheFormAndReturnsTheResult() {
        // setup() takes the caller through creation to resumed, as a running host screen would be.
        val caller = Robolectric.buildActivity(Caller::class.java).setup().get()
        ZuperForm.showForm(caller, 42, "cl-visitor-feedback", "Visitor feedback")
        // Robolectric only records the start; the test builds the form activity itself from the
        // recorded intent.
        val request = shadowOf(caller).nextStartedActivityForResult
        assertEquals(42, request.requestCode)

        val activity = TestHost.start(request.intent)
        assertTrue(activity.screen() is LoginFragment)
        activity.signIn()
        // After sign-in the activity goes straight to the asked-for form, not the list.
        waitUntil { activity.screen() is FormDetailFragment && activity.findViewById<ViewPager2>(R.id.viewpager).adapter != null }
        settle()
        activity.page(0).findViewById<EditText>(R.id.edit_answer).setText("Great")
        activity.submit(0, DialogInterface.BUTTON_POSITIVE)
        // An activity opened for a result finishes after the submit.
        waitUntil { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Robolectric does not hand the result back by itself, so it is passed to the caller here.
        shadowOf(caller).receiveResult(request.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        val result = caller.result!!.getSerializableExtra(ZuperForm.FORM_RESULT) as FormResult
        assertNotNull(result.userChecklistUid)
        // The uid comes from the server, so it is copied from the result, and the equals check
        // then compares every other field.
        assertEquals(
            FormResult("cl-visitor-feedback", "Visitor feedback", result.userChecklistUid, listOf(FormResultItem("How was your visit?", "Great"))),
            result
        )
        assertEquals("cl-visitor-feedback", stub.submissions.single()["company_checklist"].asString)
    }

    @Test
    fun failedSubmissionShowsTheSnackbarAndAnExpiredSessionClosesTheLoader() {
        val activity = TestHost.launch()
        activity.signIn()
        activity.openForm(2)
        activity.page(0).findViewById<EditText>(R.id.edit_answer).setText("Great")
        // With no checklists, the stub answers the submit with 400 because it finds no checklist
        // with the form's uid.
        stub.checklists = JsonArray()

        activity.submit(0, DialogInterface.BUTTON_POSITIVE)
        waitUntil { activity.snackbarText() == activity.getString(R.string.zf_something_went_wrong) }

        assertTrue(activity.screen() is FormDetailFragment)
        // The loader is closed on failure and the form stays open for another try.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(stub.submissions.isEmpty())

        // The stub forgets every token, so the next submit gets 401.
        stub.expireSessions()
        activity.submit(0, DialogInterface.BUTTON_POSITIVE)
        // A 401 on submit sends the user back to the sign-in screen.
        waitUntil { activity.screen() is LoginFragment }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
