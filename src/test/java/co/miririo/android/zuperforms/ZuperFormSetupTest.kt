/*
 * Checks ZuperForm's setup rules: before init, launch() and showForm() throw
 * IllegalAccessException; init copies the company id, name and logo URL into
 * NetworkProvider.storage; a second init throws IllegalStateException. It calls init directly
 * rather than through TestHost, so the calls are seen before any init.
 */
package co.miririo.android.zuperforms

import co.miririo.android.zuperforms.network.NetworkProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ZuperFormSetupTest {

    @Test
    fun initStoresTheConfigOnceAndGuardsTheOtherCalls() {
        assertThrows(IllegalAccessException::class.java) { ZuperForm.launch() }
        assertThrows(IllegalAccessException::class.java) { ZuperForm.showForm("cl-site-inspection") }

        val config = ZuperFormConfig("company-1", "Acme Corp", "https://logo.example/acme.png")
        ZuperForm.init(RuntimeEnvironment.getApplication(), config)

        assertEquals("company-1", NetworkProvider.storage.companyId)
        assertEquals("Acme Corp", NetworkProvider.storage.companyName)
        assertEquals("https://logo.example/acme.png", NetworkProvider.storage.companyLogoUrl)
        // The same config a second time still throws, so init is strictly once per process.
        assertThrows(IllegalStateException::class.java) { ZuperForm.init(RuntimeEnvironment.getApplication(), config) }
    }
}
