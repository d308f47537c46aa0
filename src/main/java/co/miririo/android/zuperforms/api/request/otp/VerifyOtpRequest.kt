/*
 * Gson body pairing an email with the OTP to verify; both default to null.
 */
package co.miririo.android.zuperforms.api.request.otp

import com.google.gson.annotations.SerializedName

data class VerifyOtpRequest(
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("otp")
    val otp: String? = null
)
