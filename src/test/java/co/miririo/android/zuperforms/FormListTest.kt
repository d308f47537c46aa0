/*
 * Checks the checklist list screen: the cards shown, opening a checklist, refreshing by swipe and
 * by resume, the empty and error states, session expiry and the powered-by link. Each test gets
 * FormsApiStub from TestHost.setUp, changes its checklists or sessions, and then waits with
 * waitUntil. The list's loads finish asynchronously, so the screen only reacts some time after the
 * change.
 */
package co.miririo.android.zuperforms

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.miririo.android.zuperforms.TestHost.click
import co.miririo.android.zuperforms.TestHost.screen
import co.miririo.android.zuperforms.TestHost.signIn
import co.miririo.android.zuperforms.TestHost.text
import co.miririo.android.zuperforms.TestHost.waitUntil
import co.miririo.android.zuperforms.network.NetworkProvider
import co.miririo.android.zuperforms.stubs.FormsApiStub
import co.miririo.android.zuperforms.ui.checklist.FormListingFragment
import co.miririo.android.zuperforms.ui.errorstatus.LoginFragment
import co.miririo.android.zuperforms.ui.formdetail.FormDetailFragment
import co.miririo.android.zuperforms.ui.main.ZuperFormMainActivity
import com.google.gson.JsonArray
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FormListTest {

    private lateinit var stub: FormsApiStub
    private lateinit var activity: ZuperFormMainActivity
    private val recycler get() = activity.findViewById<RecyclerView>(R.id.recycler_form)

    @Before
    fun setUp() {
        stub = TestHost.setUp()
        // Three checklists by default, the count that openList's default condition waits for.
        stub.checklists = FormsApiStub.loadChecklists()
    }

    /** Signs in; the list loads on view creation and on resume, so both loads are let finish. */
    private fun openList(loaded: () -> Boolean = { recycler.adapter?.itemCount == 3 }) {
        activity = TestHost.launch()
        activity.signIn()
        waitUntil(loaded)
        Thread.sleep(300)
        TestHost.idle()
    }

    private fun cardText(position: Int, id: Int): String {
        // A holder exists only for a card that has been laid out, so the !! fails the test for any
        // other position.
        val item = recycler.findViewHolderForAdapterPosition(position)!!.itemView
        return item.findViewById<TextView>(id).text.toString()
    }

    @Test
    fun listShowsTheChecklistsAndATapOpensOne() {
        openList()
        assertTrue(recycler.isShown)
        assertEquals(TestHost.COMPANY_NAME, activity.text(R.id.text_company_name))
        assertEquals("Site inspection", cardText(0, R.id.text_form_name))
        assertEquals("One question of every kind", cardText(0, R.id.text_form_desc))
        assertEquals("Daily safety check", cardText(1, R.id.text_form_name))

        // Tapping the second card opens its form. The fragment arguments carry the checklist uid
        // and title under FORM_UID and FORM_TITLE.
        recycler.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        TestHost.idle()

        val form = activity.screen() as FormDetailFragment
        assertEquals("cl-daily-safety", form.requireArguments().getString("FORM_UID"))
        assertEquals("Daily safety check", form.requireArguments().getString("FORM_TITLE"))
    }

    @Test
    fun pullToRefreshAndResumeLoadAgain() {
        openList()
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // Only the third checklist remains, so a reload shows up as a count of 1.
        stub.checklists = JsonArray().apply { add(FormsApiStub.loadChecklists()[2]) }

        swipe.isRefreshing = true
        // Setting isRefreshing does not call the listener. The private mListener field is
        // therefore read by reflection, and onRefresh is called as a swipe would call it.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil { recycler.adapter?.itemCount == 1 }
        assertEquals("Visitor feedback", cardText(0, R.id.text_form_name))
        // The reload must also turn the refresh spinner off.
        assertFalse(swipe.isRefreshing)

        stub.checklists = FormsApiStub.loadChecklists()
        // Pausing and resuming reloads the list, which brings back all three cards.
        TestHost.controller.pause().resume()
        waitUntil { recycler.adapter?.itemCount == 3 }
    }

    @Test
    fun emptyCompanyShowsTheEmptyState() {
        stub.checklists = JsonArray()
        // Uses a custom condition, because with no checklists the default wait for three items
        // would never hold.
        openList { activity.findViewById<View>(R.id.layout_empty).isShown }

        assertTrue(activity.findViewById<View>(R.id.layout_empty).isShown)
        assertFalse(recycler.isShown)
        val image = activity.findViewById<ImageView>(R.id.image_empty_state).drawable
        // createdFromResId confirms that the empty-state drawable came from
        // placeholder_empty_form.
        assertEquals(R.drawable.placeholder_empty_form, shadowOf(image).createdFromResId)
    }

    @Test
    fun expiredSessionShowsTheMessageAndSignsInAgain() {
        openList()
        // From here the server rejects requests. The next reload on resume sends the user back to
        // sign-in, with a toast and a cleared access token.
        stub.expireSessions()
        TestHost.controller.pause().resume()
        waitUntil { activity.screen() is LoginFragment }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.zf_session_expired), ShadowToast.getTextOfLatestToast())
        assertNull(NetworkProvider.storage.accessToken)
    }

    @Test
    fun aListShownAgainAfterAFormTakesEachResultOnce() {
        openList()
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        TestHost.idle()
        // Back from the form leaves its back stack entry, and the list's view is created and
        // loaded again.
        activity.onBackPressed()
        waitUntil { activity.screen() is FormListingFragment && recycler.adapter?.itemCount == 3 }
        Thread.sleep(300)
        TestHost.idle()
        // Counted after the reopened list has settled, so only toasts caused by the expiry below
        // are measured.
        val toasts = ShadowToast.shownToastCount()

        stub.expireSessions()
        TestHost.controller.pause().resume()
        waitUntil { activity.screen() is LoginFragment }
        // Exactly one new toast is expected. If the error reached the list more than once, the
        // count would rise by two or more.
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
    }

    @Test
    fun poweredByOpensTheWebsiteOnlyWhenSomeAppCan() {
        openList()
        val application = RuntimeEnvironment.getApplication()
        activity.click(R.id.layout_powered_by)
        // No app handles the view Intent yet, so the click starts nothing.
        assertNull(shadowOf(application).nextStartedActivity)

        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        // Registers an activity for https view Intents, so the same click now resolves.
        shadowOf(application.packageManager).apply {
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("https")
            })
        }
        activity.click(R.id.layout_powered_by)
        val website = shadowOf(application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, website.action)
        assertEquals(application.getString(R.string.zf_website_url), website.dataString)
    }
}

/** Its own class, so a JVM of its own: the stand-in is stopped, then served again on its port. */
@RunWith(RobolectricTestRunner::class)
class FormListUnreachableServerTest {

    @Test
    fun unreachableServerShowsTheErrorStateAndATapLoadsAgain() {
        val stub = TestHost.setUp()
        val activity = TestHost.launch()
        activity.signIn()
        stub.stop()

        // With the server stopped, the reload on resume fails and the error state takes the list's
        // place.
        TestHost.controller.pause().resume()

        waitUntil { activity.findViewById<View>(R.id.layout_error).isShown }
        assertFalse(activity.findViewById<View>(R.id.recycler_form).isShown)
        assertEquals(activity.getString(R.string.zf_something_went_wrong), activity.text(R.id.text_error_state))

        // Starts a new MockWebServer, with the same FormsApiStub as dispatcher, on the port of the
        // zuperforms.baseUrl property. The address the library already uses therefore answers
        // again.
        MockWebServer().apply { dispatcher = stub }.start(System.getProperty("zuperforms.baseUrl").toHttpUrl().port)
        // Tapping the error layout retries the load.
        activity.click(R.id.layout_error)
        waitUntil { activity.findViewById<View>(R.id.recycler_form).isShown }
        assertFalse(activity.findViewById<View>(R.id.layout_error).isShown)
    }
}
