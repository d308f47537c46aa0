/*
 * Loads a company checklist, uploads a photo and submits filled-in answers to the API, each in its
 * own coroutine on viewModelScope, and reports the outcome through one LiveData per operation.
 * Each operation first posts loading, then posts success, empty or error based on the response. In
 * its catch block, UnknownHostException becomes an offline error and ZuperIoException becomes an
 * authentication failure. The three flows share no state besides NetworkProvider. submitForm pairs
 * answers with questions by position, so formItems must follow the checklist's question order.
 */
package co.miririo.android.zuperforms.ui.formdetail

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.miririo.android.zuperforms.api.response.BaseResponse
import co.miririo.android.zuperforms.api.request.checklist.ChecklistItemRequest
import co.miririo.android.zuperforms.api.request.checklist.ChecklistRequest
import co.miririo.android.zuperforms.api.request.checklist.ChecklistSubmissionWrapper
import co.miririo.android.zuperforms.auth.ZuperIoException
import co.miririo.android.zuperforms.form.builder.FormItemBuilder
import co.miririo.android.zuperforms.checklist.model.CompanyChecklist
import co.miririo.android.zuperforms.data.local.Resource
import co.miririo.android.zuperforms.data.model.formresult.FormResult
import co.miririo.android.zuperforms.data.model.formresult.FormResultItem
import co.miririo.android.zuperforms.network.NetworkProvider
import co.miririo.android.zuperforms.upload.UploadResult
import co.miririo.android.zuperforms.util.CameraIntentHelper
import co.miririo.android.zuperforms.util.ImageFileHelper
import java.io.FileOutputStream
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class FormViewModel : ViewModel() {

    /**
     * Mutable backing fields are written only inside this class, while observers get the read-only
     * LiveData views below.
     */
    private val _checklistResult = MutableLiveData<Resource<BaseResponse<List<CompanyChecklist>>>>()
    private val _uploadResult = MutableLiveData<Resource<UploadResult>>()
    private val _submitResult = MutableLiveData<Resource<FormResult>>()

    val checklistResult: LiveData<Resource<BaseResponse<List<CompanyChecklist>>>>
        get() = _checklistResult

    val uploadResult: LiveData<Resource<UploadResult>>
        get() = _uploadResult

    val submitResult: LiveData<Resource<FormResult>>
        get() = _submitResult

    /**
     * There are three outcomes. A successful response with a non-empty list posts success with the
     * whole response, not just the list. A successful response with null or empty data posts
     * empty. Any other response posts an error carrying the server message.
     */
    fun fetchChecklist(checklistUid: String) {
        viewModelScope.launch {
            try {
                // Assigning value rather than posting is valid here because viewModelScope runs on
                // the main dispatcher, and the network call below suspends without blocking it.
                _checklistResult.value = Resource.loading()

                val checklistResponse = NetworkProvider.apiService.getCompanyChecklists(checklistUid)

                if (checklistResponse.isSuccess()) {

                    // isNullOrEmpty treats a missing list and a list of zero checklists the same
                    // way, so both reach the UI as empty.
                    if (checklistResponse.data.isNullOrEmpty()) {
                        _checklistResult.value = Resource.empty()
                    } else {
                        _checklistResult.value = Resource.success(checklistResponse)
                    }

                } else {
                    _checklistResult.value = Resource.error(null, checklistResponse.message)
                }
            } catch (exception: Exception) {
                Timber.d("fetch checklist failed ${exception.message}")

                // UnknownHostException is treated as offline and ZuperIoException as an
                // auth failure. Any other exception becomes a generic error.
                when (exception) {
                    is UnknownHostException -> {
                        _checklistResult.value = Resource.offlineError()
                    }
                    is ZuperIoException -> {
                        _checklistResult.value = Resource.authenticationFailed("Not authenticated")
                    }
                    else -> {
                        _checklistResult.value = Resource.error(exception)
                    }
                }
            }
        }
    }


    /**
     * The file at filePath is rotated and recompressed in place, uploaded, then deleted. Results
     * follow the same loading, success and error pattern as fetchChecklist.
     */
    fun uploadPhoto(filePath: String) {
        viewModelScope.launch {
            try {
                _uploadResult.value = Resource.loading()

                // Rotate the photo by its EXIF orientation and recompress it in place
                withContext(Dispatchers.Default) {
                    val srcBitmap = BitmapFactory.decodeFile(filePath)

                    val rotatedImage = CameraIntentHelper.rotateImageByExif(srcBitmap, filePath)

                    // This overwrites the original file with a quality-50 JPEG, so the bytes
                    // uploaded are the rotated, recompressed image. use closes the stream even if
                    // compress throws.
                    FileOutputStream(filePath).use { rotatedImage.compress(Bitmap.CompressFormat.JPEG, 50, it) }

                }

                // The part is built from the rewritten file, so this must stay after the rewrite
                // block above.
                val attachment = NetworkProvider.createFilePart(filePath)

                val uploadResponse = NetworkProvider.apiService.uploadAttachment(filePath, attachment)

                // Deletion runs before the response is checked, so the file is removed even when
                // the server reports failure. If uploadAttachment throws, the catch block skips
                // this step and the file stays on disk.
                withContext(Dispatchers.IO) {
                    ImageFileHelper.deleteImageFile(filePath)
                }

                // A response marked successful but carrying null data is reported as an error with
                // the server's message.
                if (uploadResponse.isSuccess() && uploadResponse.data != null) {
                    _uploadResult.value = Resource.success(uploadResponse.data)
                } else {
                    _uploadResult.value = Resource.error(null, uploadResponse.message)
                }
            } catch (exception: Exception) {
                // Passing the throwable itself logs its stack trace, unlike the message-only
                // logging in the other two methods.
                Timber.d(exception)

                when (exception) {
                    is UnknownHostException -> {
                        _uploadResult.value = Resource.offlineError()
                    }
                    is ZuperIoException -> {
                        _uploadResult.value = Resource.authenticationFailed("Not authenticated")
                    }
                    else -> {
                        _uploadResult.value = Resource.error(exception)
                    }
                }
            }
        }
    }

    /**
     * Answers are matched to checklistQuestions by index. With three form items, questions 0, 1
     * and 2 supply the field names and types. If there are fewer questions than items, the index
     * lookup throws and the catch block reports a generic error.
     */
    fun submitForm(formItems: List<FormItemBuilder<*>>, companyChecklist: CompanyChecklist) {
        viewModelScope.launch {
            try {
                _submitResult.value = Resource.loading()

                val userChecklists = formItems.mapIndexed { index, it ->
                    ChecklistItemRequest(
                        companyChecklist.checklistQuestions[index].fieldName,
                        it.getAnswer(),
                        companyChecklist.checklistQuestions[index].fieldType
                    )
                }

                val checklistRequest = ChecklistRequest(
                    companyChecklist.checklistName,
                    companyChecklist.checklistDescription,
                    companyChecklist.companyChecklistUid,
                    userChecklists
                )

                val submitResponse = NetworkProvider.apiService.submitUserChecklist(
                    ChecklistSubmissionWrapper(
                        userChecklist = checklistRequest
                    )
                )

                // These items are built before the response is checked, and getAnswer is called
                // once more per item here.
                val formResultItems = formItems.mapIndexed { index, it ->
                    FormResultItem(companyChecklist.checklistQuestions[index].fieldName, it.getAnswer())
                }

                if (submitResponse.isSuccess()) {

                    // If the response carries no data, userChecklistUid is null, but the result is
                    // still posted as success.
                    val formResult = FormResult(
                        companyChecklist.companyChecklistUid,
                        companyChecklist.checklistName,
                        submitResponse.data?.userChecklistUid,
                        formResultItems
                    )

                    _submitResult.value = Resource.success(formResult)
                } else {
                    _submitResult.value = Resource.error(null, submitResponse.message)
                }

            } catch (exception: Exception) {
                Timber.d("fetch checklist failed ${exception.message}")

                when (exception) {
                    is UnknownHostException -> {
                        _submitResult.value = Resource.offlineError()
                    }
                    is ZuperIoException -> {
                        _submitResult.value = Resource.authenticationFailed("Not authenticated")
                    }
                    else -> {
                        _submitResult.value = Resource.error(exception)
                    }
                }
            }
        }
    }

}
