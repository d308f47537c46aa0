/*
 * Holds the library's shared networking objects: preferences storage, an auth interceptor and a
 * Retrofit ApiService. storage and authInterceptor are built when the object is first touched and
 * read ZuperForm.appContext, so ZuperForm.init must set that first. The Retrofit chain builds
 * lazily: apiService pulls in retrofit, which pulls in httpClient.
 */
package co.miririo.android.zuperforms.network

import co.miririo.android.zuperforms.ZuperForm
import co.miririo.android.zuperforms.api.ApiService
import co.miririo.android.zuperforms.auth.AuthInterceptor
import co.miririo.android.zuperforms.data.local.AppPreferences

import com.google.gson.Gson

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkProvider {

    val storage = AppPreferences(ZuperForm.appContext)
    internal val authInterceptor = AuthInterceptor(ZuperForm.appContext, storage)

    val gson: Gson by lazy { Gson() }

    /**
     * The JVM system property "zuperforms.baseUrl", read when retrofit is first used, replaces it:
     * runs and tests point the library at a server on this machine with it.
     */
    private const val BASE_URL = "https://staging.forms.example/"

    val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("zuperforms.baseUrl", BASE_URL))
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    val httpClient: OkHttpClient by lazy {
        OkHttpClient().newBuilder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(authInterceptor)
            .build()
    }

    val apiService by lazy {
        retrofit.create(ApiService::class.java)
    }

    private fun createRequestBody(file: File): RequestBody {
        return file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
    }

    /**
     * Wraps the file as a multipart part named file; the File constructor does not check that the
     * path exists, so a missing file fails only when the body is written.
     */
    fun createFilePart(filePath: String): MultipartBody.Part {
        val file = File(filePath)
        return MultipartBody.Part.createFormData("file", file.name, createRequestBody(file))
    }
}
