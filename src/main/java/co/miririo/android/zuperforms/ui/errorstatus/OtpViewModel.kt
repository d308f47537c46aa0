/*
 * Posts an email to the login call and an email plus code to the verify call, publishing each
 * call's progress to its own LiveData. Each method launches in viewModelScope, marks loading
 * first, then success or error from the response body. Exceptions are mapped: an unknown host
 * becomes an offline error, an HTTP error uses the server's message when one is found, and
 * anything else becomes a plain error. The two flows share no state, and observers read them
 * through the getters.
 */
package co.miririo.android.zuperforms.ui.errorstatus

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.miririo.android.zuperforms.account.OtpVerificationResponse
import co.miririo.android.zuperforms.api.response.BaseResponse
import co.miririo.android.zuperforms.api.request.login.LoginRequest
import co.miririo.android.zuperforms.api.request.otp.VerifyOtpRequest
import co.miririo.android.zuperforms.data.local.Resource
import co.miririo.android.zuperforms.network.NetworkProvider
import java.io.IOException
import java.net.UnknownHostException
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException
import timber.log.Timber

class OtpViewModel : ViewModel() {

    /**
     * Written only inside this class; the getter below hands out the read-only LiveData type.
     */
    private val emailStatus = MutableLiveData<Resource<BaseResponse<Any>>>()

    fun getEmailStatus(): LiveData<Resource<BaseResponse<Any>>> = emailStatus

    fun sendOtp(email: String) {
        viewModelScope.launch {
            try {
                // Loading is published before the suspend call so observers can show progress.
                // Assigning value directly works because viewModelScope runs on the main
                // dispatcher.
                emailStatus.value = Resource.loading()
                val result =
                    NetworkProvider.apiService.login(LoginRequest(email))
                // A response that arrives but reports failure becomes an error with no exception,
                // carrying the server's own message.
                if (result.isSuccess()) {
                    emailStatus.value = Resource.success(result)
                } else {
                    emailStatus.value = Resource.error(null, result.message)
                }
            } catch (e: Exception) {
                Timber.d("otp verify failed ${e.message}")
                // Checked in order: no DNS resolution means offline, a non-2xx response means
                // HttpException, and anything else falls to the last branch.
                when (e) {
                    is UnknownHostException -> {
                        emailStatus.value = Resource.offlineError()
                    }
                    is HttpException -> {

                        // The server's error body may carry a "message" field to show instead
                        var message: String? = null
                        try {
                            // The error body is read as one string; non-JSON text or a read
                            // failure leaves message null.
                            val jsonObject =
                                JSONObject(e.response()!!.errorBody()!!.string())

                            if (jsonObject.has("message")) {
                                message = jsonObject.getString("message")
                            }
                        } catch (ignore: JSONException) {
                        } catch (ig: IOException) {
                        }
                        // An empty message counts as missing, so the exception-only error overload
                        // is used.
                        if (message.isNullOrEmpty()) {
                            emailStatus.value = Resource.error(e)
                        } else {
                            emailStatus.value = Resource.error(e, message)
                        }
                    }
                    else -> {
                        emailStatus.value = Resource.error(e)
                    }
                }
            }
        }
    }


    /**
     * Kept apart from emailStatus so the email and code screens can observe their own results.
     */
    private val verifyResult =
        MutableLiveData<Resource<OtpVerificationResponse>>()

    fun getVerifyResult(): LiveData<Resource<OtpVerificationResponse>> =
        verifyResult

    fun verifyOtp(email: String, otp: String) {
        viewModelScope.launch {
            try {
                verifyResult.value = Resource.loading()
                val result = NetworkProvider.apiService
                    .verifyOtp(VerifyOtpRequest(email, otp))
                // Unlike sendOtp, success here depends on the type field compared in lower case,
                // so "SUCCESS" and "Success" both pass. A null type fails the check and goes to
                // the error branch.
                if (result.type?.toLowerCase() == "success") {
                    verifyResult.value = Resource.success(result)
                } else {
                    verifyResult.value = Resource.error(null, result.message)
                }

            } catch (e: Exception) {
                Timber.d("otp verify failed ${e.message}")
                when (e) {
                    is UnknownHostException -> {
                        verifyResult.value = Resource.offlineError()
                    }
                    is HttpException -> {

                        // The server's error body may carry a "message" field to show instead
                        var message: String? = null
                        try {
                            val jsonObject =
                                JSONObject(e.response()!!.errorBody()!!.string())

                            if (jsonObject.has("message")) {
                                message = jsonObject.getString("message")
                            }
                        } catch (ignore: JSONException) {
                        } catch (ig: IOException) {
                        }
                        // Same fallback as in sendOtp: with no usable server message, only the
                        // exception is passed on.
                        if (message.isNullOrEmpty()) {
                            verifyResult.value = Resource.error(e)
                        } else {
                            verifyResult.value = Resource.error(e, message)
                        }
                    }
                    else -> {
                        verifyResult.value = Resource.error(e)
                    }
                }
            }
        }
    }

}
