/*
 * Company details passed to ZuperForm.init, which copies them into NetworkProvider storage.
 */
package co.miririo.android.zuperforms

data class ZuperFormConfig(
    var companyId: String,
    var companyName: String,
    var companyLogoUrl: String? = null
)
