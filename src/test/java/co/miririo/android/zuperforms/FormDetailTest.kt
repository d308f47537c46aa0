/*
 * Drives a form page by page on Robolectric against FormsApiStub's checklists. Each test signs in
 * through TestHost and opens a checklist, then works on page views found by pager position. It
 * types answers, taps next and previous, and reads both the progress header and the answers
 * FormAdapter stores. Every tap is followed by settle before the next page is looked up.
 * DropdownPagesTest builds a checklist from repeated copies of one question to exercise dropdown
 * filtering and reuse across pages.
 */
package co.miririo.android.zuperforms

import android.graphics.Color
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import co.miririo.android.zuperforms.TestHost.click
import co.miririo.android.zuperforms.TestHost.openForm
import co.miririo.android.zuperforms.TestHost.page
import co.miririo.android.zuperforms.TestHost.settle
import co.miririo.android.zuperforms.TestHost.screen
import co.miririo.android.zuperforms.TestHost.signIn
import co.miririo.android.zuperforms.TestHost.snackbarText
import co.miririo.android.zuperforms.TestHost.text
import co.miririo.android.zuperforms.TestHost.waitUntil
import co.miririo.android.zuperforms.form.adapter.FormAdapter
import co.miririo.android.zuperforms.stubs.FormsApiStub
import co.miririo.android.zuperforms.ui.checklist.FormListingFragment
import co.miririo.android.zuperforms.ui.main.ZuperFormMainActivity
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FormDetailTest {

    private lateinit var activity: ZuperFormMainActivity
    private val pager get() = activity.findViewById<ViewPager2>(R.id.viewpager)
    private val adapter get() = pager.adapter as FormAdapter

    /** Signs in and taps the stand-in's checklist that holds every question type. */
    @Before
    fun openSiteInspection() {
        TestHost.setUp()
        activity = TestHost.launch()
        activity.signIn()
        activity.openForm(0)
    }

    private fun page(position: Int) = activity.page(position)

    /**
     * Settles after the click, so the pager has moved before the next assertion reads currentItem
     * or the next page.
     */
    private fun tap(position: Int, id: Int) {
        page(position).findViewById<View>(id).performClick()
        settle()
    }

    @Test
    fun answersEveryQuestionTypePageByPage() {
        assertEquals("Site inspection", activity.text(R.id.text_form_name))
        assertEquals("Hi Jane", activity.text(R.id.text_user_name))
        assertEquals("0% completed", activity.text(R.id.text_progress))
        // Six questions give a maximum of 6. After one page, 1 of 6 shows as 17%.
        assertEquals(6, activity.findViewById<ProgressBar>(R.id.progress_bar).max)

        val question = page(0).findViewById<TextView>(R.id.text_question).text as Spanned
        assertEquals("Inspector name *", question.toString())
        // Only the mandatory marker is coloured: one red span, starting at index 14, which is the
        // space before the star in "Inspector name *".
        val star = question.getSpans(0, question.length, ForegroundColorSpan::class.java).single()
        assertEquals(Color.RED, star.foregroundColor)
        assertEquals(14, question.getSpanStart(star))
        assertEquals("Please provide an answer", page(0).findViewById<TextView>(R.id.text_description).text.toString())
        // There is no page before the first one, so previous starts disabled.
        assertFalse(page(0).findViewById<View>(R.id.mfa_button_previous).isEnabled)
        page(0).findViewById<EditText>(R.id.edit_answer).setText("Jane Doe")
        tap(0, R.id.mfa_button_next)
        assertEquals(1, pager.currentItem)
        assertEquals("17% completed, keep going", activity.text(R.id.text_progress))
        assertEquals(1, activity.findViewById<ProgressBar>(R.id.progress_bar).progress)

        assertEquals("Floors checked", page(1).findViewById<TextView>(R.id.text_question).text.toString())
        page(1).findViewById<EditText>(R.id.edit_answer).setText("3")
        tap(1, R.id.mfa_button_next)

        val radios = page(2).findViewById<RadioGroup>(R.id.radioGroup)
        assertEquals(listOf("Good", "Fair", "Poor"), (0 until radios.childCount).map { (radios.getChildAt(it) as RadioButton).text })
        // Clicking the second radio button picks Fair, the answer checked at the end.
        radios.getChildAt(1).performClick()
        tap(2, R.id.mfa_button_next)

        // Ticking the first and third boxes stores their labels joined by a comma with no space:
        // "Fire,Wiring".
        val boxes = page(3).findViewById<LinearLayout>(R.id.layout_checkbox)
        (boxes.getChildAt(0) as CheckBox).performClick()
        (boxes.getChildAt(2) as CheckBox).performClick()
        tap(3, R.id.mfa_button_next)

        val dropdown = page(4).findViewById<AutoCompleteTextView>(R.id.edit_text)
        assertEquals(3, dropdown.adapter.count)
        // Calls the item click listener directly with position 2. The null parent and view mean
        // the listener works from the position alone to pick Rainy.
        dropdown.onItemClickListener.onItemClick(null, null, 2, 2)
        assertEquals("Rainy", dropdown.text.toString())
        // Going back from page 4 to page 3 reads 50%, which is 3 of 6, even though five questions
        // already hold answers.
        tap(4, R.id.mfa_button_previous)
        assertEquals(3, pager.currentItem)
        assertEquals("50% completed, halfway there", activity.text(R.id.text_progress))
        tap(3, R.id.mfa_button_next)
        tap(4, R.id.mfa_button_next)

        assertEquals(5, pager.currentItem)
        assertTrue(page(5).findViewById<View>(R.id.button_pick_image2).isShown)
        assertTrue(page(5).findViewById<View>(R.id.mfa_button_submit).isShown)
        assertFalse(page(5).findViewById<View>(R.id.mfa_button_next).isShown)
        assertEquals("100% completed, ready to submit", activity.text(R.id.text_progress))
        // The photo question, never answered, is the only null. The other answers are listed in
        // page order.
        assertEquals(
            listOf("Jane Doe", "3", "Fair", "Fire,Wiring", "Rainy", null),
            adapter.formItems.map { it.getAnswer() }
        )

        // Closing the form ends on FormListingFragment once TestHost.idle has run.
        activity.click(R.id.image_close)
        TestHost.idle()
        assertTrue(activity.screen() is FormListingFragment)
    }

    @Test
    fun nextOnABlankMandatoryQuestionAsksForAnAnswer() {
        // Next on the blank mandatory first page stays on page 0 and shows the snackbar. The
        // stored answer may be null or empty; both count as blank.
        tap(0, R.id.mfa_button_next)

        assertEquals(0, pager.currentItem)
        assertEquals(activity.getString(R.string.zf_please_provide_answer_to_proceed), activity.snackbarText())
        assertNull(adapter.formItems[0].getAnswer()?.takeIf { it.isNotEmpty() })
    }

    @Test
    fun radioAndCheckboxPagesBoundAgainKeepTheChosenOptions() {
        page(0).findViewById<EditText>(R.id.edit_answer).setText("Jane Doe")
        tap(0, R.id.mfa_button_next)
        tap(1, R.id.mfa_button_next)
        page(2).findViewById<RadioGroup>(R.id.radioGroup).getChildAt(0).performClick()
        assertEquals("Good", adapter.formItems[2].getAnswer())

        // notifyItemChanged forces page 2 to bind again. The radio group must then be rebuilt from
        // the stored answer rather than from the old view.
        adapter.notifyItemChanged(2)
        settle()

        val radios = page(2).findViewById<RadioGroup>(R.id.radioGroup)
        assertEquals("Good", adapter.formItems[2].getAnswer())
        assertEquals("Good", radios.findViewById<RadioButton>(radios.checkedRadioButtonId).text)

        tap(2, R.id.mfa_button_next)
        val boxes = page(3).findViewById<LinearLayout>(R.id.layout_checkbox)
        (boxes.getChildAt(0) as CheckBox).performClick()
        (boxes.getChildAt(2) as CheckBox).performClick()
        adapter.notifyItemChanged(3)
        settle()

        val rebound = page(3).findViewById<LinearLayout>(R.id.layout_checkbox)
        // After rebinding, the boxes are ticked from the stored "Fire,Wiring": first and third on,
        // second off.
        assertEquals(listOf(true, false, true), (0 until 3).map { (rebound.getChildAt(it) as CheckBox).isChecked })
        assertEquals("Fire,Wiring", adapter.formItems[3].getAnswer())
    }
}

/** Its own class, so a JVM of its own: a checklist of eight optional dropdown questions. */
@RunWith(RobolectricTestRunner::class)
class DropdownPagesTest {

    @Test
    fun aFilteredPickStoresTheOptionShownAndLaterPagesShowNoPick() {
        val form = FormsApiStub.loadChecklists()[0].asJsonObject
        // The weather dropdown, question 4, made optional so next advances without a pick. The
        // same JsonObject is added eight times.
        val weather = form["checklist_questions"].asJsonArray[4].asJsonObject.apply { addProperty("is_mandatory", false) }
        form.add("checklist_questions", JsonArray().apply { repeat(8) { add(weather) } })
        // setUp returns the FormsApiStub, whose checklists are replaced with this one form before
        // launch.
        TestHost.setUp().checklists = JsonArray().apply { add(form) }
        val activity = TestHost.launch()
        activity.signIn()
        activity.openForm(0)

        val dropdown = activity.page(0).findViewById<AutoCompleteTextView>(R.id.edit_text)
        dropdown.setText("Rai")
        // Android's filter works off the main thread, so the test waits until "Rai" matches only
        // one option.
        waitUntil { dropdown.adapter.count == 1 }
        // Position 0 of the filtered list must store Rainy, not the first option of the full list.
        dropdown.onItemClickListener.onItemClick(null, null, 0, 0)
        assertEquals("Rainy", dropdown.text.toString())
        assertEquals("Rainy", (activity.findViewById<ViewPager2>(R.id.viewpager).adapter as FormAdapter).formItems[0].getAnswer())

        // Pages 1 to 7 hold the same question and may reuse views. Each must show an empty field,
        // not the earlier pick.
        for (position in 1..7) {
            activity.page(position - 1).findViewById<View>(R.id.mfa_button_next).performClick()
            settle()
            assertEquals("", activity.page(position).findViewById<AutoCompleteTextView>(R.id.edit_text).text.toString())
        }
    }
}
