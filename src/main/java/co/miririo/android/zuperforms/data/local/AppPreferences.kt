/*
 * Keeps company details and the access token as strings in one private SharedPreferences file.
 * Each getter reads its key fresh, and each setter writes with apply, which updates memory at once
 * and saves to disk in the background.
 */
package co.miririo.android.zuperforms.data.local

import android.content.Context

class AppPreferences(context: Context) {

    /**
     * All properties and clearAll share this one file, so clearing it affects every key below.
     */
    private val preferences = context.getSharedPreferences("zuper_form_prefs", Context.MODE_PRIVATE)

    /**
     * Assigning null to any of these properties removes the key, so the getter then returns null
     * again.
     */
    var companyName: String?
        get() = preferences.getString("companyname", null)
        set(name) = preferences.edit().putString("companyname", name).apply()

    var companyLogoUrl: String?
        get() = preferences.getString("company_logo_url", null)
        set(logoUrl) = preferences.edit().putString("company_logo_url", logoUrl).apply()

    var companyId: String?
        get() = preferences.getString("COMPANY_ID", null)
        set(id) = preferences.edit().putString("COMPANY_ID", id).apply()

    var accessToken: String?
        get() = preferences.getString("ACCESS_TOKEN", null)
        set(token) = preferences.edit().putString("ACCESS_TOKEN", token).apply()

    var companyAccount: String?
        get() = preferences.getString("COMPANY_ACCOUNT", null)
        set(account) = preferences.edit().putString("COMPANY_ACCOUNT", account).apply()

    /**
     * Removes every stored value, including the access token and company id, not just one
     * property.
     */
    fun clearAll() {
        preferences.edit().clear().apply()
    }
}
