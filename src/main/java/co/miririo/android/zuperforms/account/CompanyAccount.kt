/*
 * Gson maps JSON into this company account profile, binding each property to its snake_case key;
 * OtpVerificationResponse nests it.
 */
package co.miririo.android.zuperforms.account

import com.google.gson.annotations.SerializedName

/**
 * Last name, designation, phone number and profile picture are nullable; the other fields are
 * declared non-null.
 */
data class CompanyAccount(
    @SerializedName("first_name")
    val firstName: String,
    @SerializedName("last_name")
    val lastName: String?,
    @SerializedName("designation")
    val designation: String?,
    @SerializedName("email")
    val email: String,
    @SerializedName("role")
    val role: String,
    @SerializedName("phone_no")
    val phoneNo: String?,
    @SerializedName("profile_picture")
    val profilePicture: String?,
    @SerializedName("company_account_uid")
    val companyAccountUid: String
)
