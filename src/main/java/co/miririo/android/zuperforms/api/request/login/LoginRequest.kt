/*
 * Gson login request body carrying only an email, which defaults to null.
 */
package co.miririo.android.zuperforms.api.request.login

import com.google.gson.annotations.SerializedName

data class LoginRequest(
    @SerializedName("email")
    val email: String? = null
)
