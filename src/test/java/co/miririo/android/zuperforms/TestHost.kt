/*
 * Helpers that drive the library as a host app and a user would under Robolectric. setUp()
 * prepares the library once and signs out before each test; launch() and start() turn the intent
 * the library asks for into a running ZuperFormMainActivity. idle, settle and waitUntil run the
 * main looper, settle by advancing its clock and waitUntil by polling in real time until replies
 * from OkHttp's threads have been handled. The extension functions find screens, pages, snackbars
 * and buttons on that activity and chain them into sign-in and form-opening steps.
 */
package co.miririo.android.zuperforms

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import co.miririo.android.zuperforms.stubs.FormsApiStub
import co.miririo.android.zuperforms.ui.formdetail.FormDetailFragment
import co.miririo.android.zuperforms.ui.main.ZuperFormMainActivity
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * What the tests share: one forms API stand-in and one ZuperForm.init per JVM (surefire forks a
 * JVM for each test class, since both are process-wide), and the host app's steps.
 */
object TestHost {

    /**
     * Passed to init and expected back as the company name on the sign-in screen.
     */
    const val COMPANY_NAME = "Acme Corp"

    /**
     * One stub per JVM: its server starts once, and its URL is handed to the library before init.
     */
    val stub = FormsApiStub()
    /**
     * Guards init, which throws IllegalStateException on a second call, as ZuperFormSetupTest
     * shows.
     */
    private var initialized = false

    /** Inits the library against the stand-in on first use; every test starts signed out. */
    fun setUp(): FormsApiStub {
        if (!initialized) {
            System.setProperty("zuperforms.baseUrl", stub.start())
            // The null is the logo URL, the third field of ZuperFormConfig.
            ZuperForm.init(RuntimeEnvironment.getApplication(), ZuperFormConfig("company-1", COMPANY_NAME, null))
            initialized = true
        }
        // A process has one Application; Robolectric makes a new one for each test.
        ZuperForm.appContext = RuntimeEnvironment.getApplication()
        // Logs out on every call, so each test begins with no token and no account.
        ZuperForm.logout()
        return stub
    }

    /** ZuperForm.launch(), then the activity it asked for, as Android would start it. */
    fun launch(): ZuperFormMainActivity {
        ZuperForm.launch()
        return start(startedIntent())
    }

    /**
     * Robolectric's nextStartedActivity removes and returns the oldest recorded intent, or null if
     * none is left.
     */
    fun startedIntent(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** The controller of the last activity started, to pause and resume it. */
    lateinit var controller: ActivityController<ZuperFormMainActivity>

    fun start(intent: Intent): ZuperFormMainActivity {
        // setup() takes the activity through create, start and resume, as a real start would.
        controller = Robolectric.buildActivity(ZuperFormMainActivity::class.java, intent).setup()
        // Runs the work those steps posted, such as fragment transactions, before the activity is
        // returned.
        idle()
        return controller.get()
    }

    /**
     * Runs every main looper task due now, without moving the clock.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until the condition holds: replies arrive on OkHttp's threads. */
    fun waitUntil(condition: () -> Boolean) {
        // A 20 s wall-clock limit; past it, check throws IllegalStateException with "timed out
        // waiting".
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            // Sleeps 10 ms between polls so the OkHttp threads can finish and post their
            // callbacks.
            Thread.sleep(10)
        }
    }

    /** Idles through a second of clock time, so the pager's scrolls settle. */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Taps the list's form at the position and waits for its pages. */
    fun ZuperFormMainActivity.openForm(position: Int) {
        val list = findViewById<RecyclerView>(R.id.recycler_form)
        // The row may not exist until the list has loaded, so tapping waits for its view holder.
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        waitUntil { screen() is FormDetailFragment && findViewById<ViewPager2>(R.id.viewpager).adapter != null }
        settle()
    }

    /** The form's page at the position, once the pager has bound it. */
    fun ZuperFormMainActivity.page(position: Int): View {
        // ViewPager2 keeps its pages in a RecyclerView that is its first child.
        val pages = findViewById<ViewPager2>(R.id.viewpager).getChildAt(0) as RecyclerView
        waitUntil { pages.findViewHolderForAdapterPosition(position) != null }
        return pages.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun ZuperFormMainActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.container)

    /** The text of the newest snackbar on the screen. */
    fun ZuperFormMainActivity.snackbarText(): String? {
        val content = findViewById<ViewGroup>(android.R.id.content)
        // Walks the content view's children from last to first, searching each one's subtree, so
        // the last-added snackbar wins; null if none has text.
        return (content.childCount - 1 downTo 0).firstNotNullOfOrNull {
            content.getChildAt(it).findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
        }
    }

    fun ZuperFormMainActivity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun ZuperFormMainActivity.click(id: Int) = findViewById<View>(id).performClick()

    /** Signs in through the sign-in screen; the activity then leaves it for the list or a form. */
    fun ZuperFormMainActivity.signIn(email: String = "jane@acme.test") {
        findViewById<TextView>(R.id.edit_email).text = email
        click(R.id.button_login)
        // Waits until the stub has issued a code for this email and the OTP field is showing.
        waitUntil { stub.outbox.containsKey(email) && findViewById<View>(R.id.layout_otp).isShown }
        findViewById<TextView>(R.id.edit_otp).text = stub.outbox[email]
        click(R.id.button_login)
        // Waits only for the sign-in screen to go, since the next screen depends on how the
        // activity was started.
        waitUntil { screen() !is co.miririo.android.zuperforms.ui.errorstatus.LoginFragment }
    }
}
