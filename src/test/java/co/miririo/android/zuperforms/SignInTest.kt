/*
 * Robolectric tests of the sign-in flow as a host app sees it: which screen ZuperForm.launch()
 * opens, the two-step email then OTP exchange with its client-side checks and resend timer, which
 * HTTP calls carry the bearer token, and what logout clears. Each test starts from
 * TestHost.setUp(), which returns the shared FormsApiStub and leaves the library signed out. The
 * tests read each issued code from the stub's outbox. Replies arrive on OkHttp threads, so every
 * step that waits on the server goes through waitUntil.
 */
package co.miririo.android.zuperforms

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import co.miririo.android.zuperforms.TestHost.click
import co.miririo.android.zuperforms.TestHost.screen
import co.miririo.android.zuperforms.TestHost.signIn
import co.miririo.android.zuperforms.TestHost.snackbarText
import co.miririo.android.zuperforms.TestHost.text
import co.miririo.android.zuperforms.TestHost.waitUntil
import co.miririo.android.zuperforms.auth.ZuperIoException
import co.miririo.android.zuperforms.network.NetworkProvider
import co.miririo.android.zuperforms.ui.checklist.FormListingFragment
import co.miririo.android.zuperforms.ui.errorstatus.LoginFragment
import co.miririo.android.zuperforms.ui.main.ZuperFormMainActivity
import java.time.Duration
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    /**
     * The shared server stub; its outbox maps each email to the last code issued, which the tests
     * read back in place of a mail.
     */
    private lateinit var stub: co.miririo.android.zuperforms.stubs.FormsApiStub

    @Before
    fun setUp() {
        // Runs before every test, so each one begins signed out whatever ran before it in the same
        // JVM.
        stub = TestHost.setUp()
    }

    @Test
    fun launchOpensSignInWhenSignedOutAndTheListWhenSignedIn() {
        ZuperForm.launch()
        // launch() only records the intent under Robolectric; nothing starts until TestHost.start
        // builds the activity from it.
        val intent = TestHost.startedIntent()
        assertEquals(ZuperFormMainActivity::class.java.name, intent.component!!.className)
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context such as the application.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        val signedOut = TestHost.start(intent)
        assertTrue(signedOut.screen() is LoginFragment)
        assertEquals(TestHost.COMPANY_NAME, signedOut.text(R.id.text_company_name))

        signedOut.signIn()
        // A fresh launch after signing in skips the sign-in screen, so the session outlives the
        // activity.
        assertTrue(TestHost.launch().screen() is FormListingFragment)
    }

    @Test
    fun signInSendsAnOtpAndVerifiesIt() {
        val activity = TestHost.launch()
        val email = activity.findViewById<TextView>(R.id.edit_email)
        val otp = activity.findViewById<TextView>(R.id.edit_otp)

        activity.click(R.id.button_login)
        assertEquals("Email is blank!", ShadowToast.getTextOfLatestToast())
        // A blank email is rejected on the device: no request reaches the stub, so no code is
        // issued.
        assertTrue(stub.outbox.isEmpty())

        email.text = "jane@acme.test"
        activity.click(R.id.button_login)
        // The progress bar shows at once, before the reply is handled on the main looper.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progress_horizontal).visibility)
        waitUntil { activity.findViewById<View>(R.id.layout_otp).isShown }
        assertEquals("OTP has been sent to your email", activity.snackbarText())
        assertFalse(email.isEnabled)
        val sent = stub.outbox["jane@acme.test"]!!

        activity.click(R.id.button_login)
        assertEquals("OTP is blank!", ShadowToast.getTextOfLatestToast())

        // Picks a code that always differs from the one sent: all ones if the stub happened to
        // issue all zeros, else all zeros. This keeps the wrong-code path certain even though
        // codes are random.
        otp.text = if (sent == "000000") "111111" else "000000"
        activity.click(R.id.button_login)
        // The login button showing again marks the end of the failed verify call.
        waitUntil { activity.findViewById<View>(R.id.button_login).isShown }
        assertEquals("The OTP is wrong or has expired", activity.snackbarText())
        assertTrue(otp.isEnabled)
        assertTrue(activity.screen() is LoginFragment)

        // the resend link shows when the 20 s timer ends, and sends a new OTP
        assertFalse(activity.findViewById<View>(R.id.text_resend_otp).isShown)
        // Advances the main looper's clock by 21 s, one second past the 20 s timer, so its delayed
        // task runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        assertTrue(activity.findViewById<View>(R.id.text_resend_otp).isShown)
        // Emptied first, so the wait below can only pass once a new code has been issued by the
        // resend.
        stub.outbox.clear()
        activity.click(R.id.text_resend_otp)
        waitUntil { stub.outbox.containsKey("jane@acme.test") && activity.findViewById<View>(R.id.button_login).isShown }

        otp.text = stub.outbox["jane@acme.test"]
        activity.click(R.id.button_login)
        waitUntil { activity.screen() is FormListingFragment }
        assertNotNull(NetworkProvider.storage.accessToken)
        // The stub builds the account's first_name from the part of the email before '@' with its
        // first letter upper-cased, and the library stores the account as a JSON string.
        assertTrue(NetworkProvider.storage.companyAccount!!.contains("\"first_name\":\"Jane\""))
        assertNotEquals(sent, stub.outbox["jane@acme.test"])
    }

    @Test
    fun onlyTheSignInCallsGoWithoutTheTokenAndA401Throws() {
        // A bare MockWebServer instead of the stub, so each request is recorded exactly as the
        // library's client sent it.
        val server = MockWebServer().apply { start() }
        // Goes through NetworkProvider.httpClient, so whatever the library adds to requests is
        // applied here too.
        val call = { path: String -> NetworkProvider.httpClient.newCall(Request.Builder().url(server.url(path)).build()) }
        NetworkProvider.storage.accessToken = "token-1"
        listOf("/api/login", "/api/verify/otp", "/api/company/checklist").forEach {
            server.enqueue(MockResponse())
            // execute() is synchronous, so the server records the three requests in list order and
            // takeRequest returns them in that order.
            call(it).execute().close()
        }
        assertNull(server.takeRequest().getHeader("Authorization"))
        assertNull(server.takeRequest().getHeader("Authorization"))
        // Only the third call, outside the sign-in paths, carries the stored token as a bearer
        // header.
        assertEquals("Bearer token-1", server.takeRequest().getHeader("Authorization"))

        server.enqueue(MockResponse().setResponseCode(401))
        // A 401 reply surfaces as a thrown ZuperIoException from execute() rather than as a
        // returned response.
        assertThrows(ZuperIoException::class.java) { call("/api/upload").execute() }
        server.shutdown()
    }

    @Test
    fun logoutClearsTheSessionAndTheNextLaunchSignsIn() {
        TestHost.launch().signIn()
        assertNotNull(NetworkProvider.storage.accessToken)

        // Called with a session present, to show it clears both the token and the stored account.
        ZuperForm.logout()

        assertNull(NetworkProvider.storage.accessToken)
        assertNull(NetworkProvider.storage.companyAccount)
        assertTrue(TestHost.launch().screen() is LoginFragment)
    }
}
