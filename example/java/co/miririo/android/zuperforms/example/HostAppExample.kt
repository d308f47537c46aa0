/*
 * Runs the library end to end on Robolectric and prints what its first screen says. The steps go
 * in order: set the base URL, call init, call launch, build the activity from the Intent that
 * launch recorded, then drain the main looper so the fragment transaction has landed before the
 * container is read.
 */
package co.miririo.android.zuperforms.example

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.miririo.android.zuperforms.R
import co.miririo.android.zuperforms.ZuperForm
import co.miririo.android.zuperforms.ZuperFormConfig
import co.miririo.android.zuperforms.stubs.FormsApiStub
import co.miririo.android.zuperforms.ui.main.ZuperFormMainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host app's part, with Robolectric as the Android host: it points the library at the forms
 * API stand-in, calls ZuperForm.init and ZuperForm.launch(), starts the activity that launch()
 * asked for and prints the screen it shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class HostAppExample {

    @Test
    fun run() {
        System.setProperty("zuperforms.baseUrl", FormsApiStub().start())
        val application = RuntimeEnvironment.getApplication()

        ZuperForm.init(application, ZuperFormConfig("company-1", "Acme Corp", null))
        ZuperForm.launch()

        // Under Robolectric, launch() only records the started Intent. Nothing runs until the
        // activity is built from that Intent on the next line.
        val intent = shadowOf(application).nextStartedActivity
        val activity = Robolectric.buildActivity(ZuperFormMainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val screen = activity.supportFragmentManager.findFragmentById(R.id.container)!!.javaClass.simpleName
        println("ZuperForms shows $screen: " + visibleTexts(activity.window.decorView).joinToString(" | "))
    }

    /**
     * Walks the view tree depth first and skips any hidden branch. A TextView with empty text
     * falls back to its hint, and blank strings are dropped.
     */
    private fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf("${view.text.ifEmpty { view.hint ?: "" }}").filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
