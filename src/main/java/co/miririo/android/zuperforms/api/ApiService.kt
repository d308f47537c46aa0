/*
 * Declares the Retrofit endpoints the app calls as suspend functions: login, OTP verification,
 * fetching company checklists, submitting a filled checklist and uploading a file. Most replies
 * are wrapped in BaseResponse, while OTP verification returns its own response type.
 */
package co.miririo.android.zuperforms.api

import co.miririo.android.zuperforms.api.response.BaseResponse
import co.miririo.android.zuperforms.api.request.checklist.ChecklistSubmissionWrapper
import co.miririo.android.zuperforms.api.request.login.LoginRequest
import co.miririo.android.zuperforms.api.request.otp.VerifyOtpRequest
import co.miririo.android.zuperforms.checklist.model.CompanyChecklist
import co.miririo.android.zuperforms.account.OtpVerificationResponse
import co.miririo.android.zuperforms.checklist.submission.ChecklistSubmissionResponse
import co.miririo.android.zuperforms.upload.UploadResult
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ApiService {
  @POST("/api/login")
  suspend fun login(
    @Body loginRequest: LoginRequest
  ): BaseResponse<Any>

  @POST("/api/verify/otp")
  suspend fun verifyOtp(
    @Body verifyOtpRequest: VerifyOtpRequest
  ): OtpVerificationResponse

  /**
   * When checklistId is null, Retrofit leaves the filter.checklist_uid parameter out of the URL,
   * so the request is unfiltered.
   */
  @GET("/api/company/checklist")
  suspend fun getCompanyChecklists(
    @Query("filter.checklist_uid") checklistId: String? = null
  ): BaseResponse<List<CompanyChecklist>>

  @POST("/api/user/checklist")
  suspend fun submitUserChecklist(
    @Body checklistSubmission: ChecklistSubmissionWrapper
  ): BaseResponse<ChecklistSubmissionResponse>

  /**
   * attachment_type travels in the query string while the file itself is the only multipart form
   * part.
   */
  @Multipart
  @POST("/api/upload")
  suspend fun uploadAttachment(
    @Query("attachment_type") attachmentType: String,
    @Part filePart: MultipartBody.Part
  ): BaseResponse<UploadResult>
}
