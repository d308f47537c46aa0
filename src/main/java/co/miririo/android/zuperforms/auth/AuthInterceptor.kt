/*
 * OkHttp interceptor that adds a bearer token from AppPreferences to outgoing requests, except on
 * a few login-related paths, and turns an HTTP 401 reply into ZuperIoException.
 */
package co.miririo.android.zuperforms.auth

import android.content.Context
import co.miririo.android.zuperforms.data.local.AppPreferences
import java.net.HttpURLConnection
import okhttp3.Interceptor
import okhttp3.Response

internal class AuthInterceptor(
  context: Context,
  private val preferencesHelper: AppPreferences
) : Interceptor {

  override fun intercept(chain: Interceptor.Chain): Response {
    val originalRequest = chain.request()
    // Requests to these paths are sent without the bearer token.
    val requestBuilder = if (originalRequest.url.encodedPath !in listOf(
          "/company/config", "/api/login", "/api/verify/otp"
        )
    ) {
      // preferencesHelper.accessToken is read again on every intercepted request rather than being
      // held in this class.
      originalRequest.newBuilder()
        .addHeader("authorization", "Bearer ${preferencesHelper.accessToken}")
        .build()
    } else {
      // Exempt paths go out as an unchanged copy of the original request.
      originalRequest.newBuilder()
        .build()
    }

    val response = chain.proceed(requestBuilder)
    // A 401 becomes ZuperIoException, so callers never receive that response.
    if (response.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
      throw ZuperIoException()
    }

    return response
  }
}
