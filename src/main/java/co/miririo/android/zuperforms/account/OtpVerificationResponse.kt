/*
 * Gson fills this reply to an OTP check from JSON; every field is nullable, so any key may be
 * absent.
 */
package co.miririo.android.zuperforms.account

import com.google.gson.annotations.SerializedName

data class OtpVerificationResponse(
    @SerializedName("auth_token")
    val authToken: String?,
    @SerializedName("type")
    val type: String?,
    @SerializedName("company_account")
    val companyAccount: CompanyAccount?,
    @SerializedName("message")
    val message: String?
)
