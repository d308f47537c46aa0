/*
 * Fetches the company checklists over the network and publishes the outcome as a Resource through
 * LiveData; a screen observes getChecklist and calls loadChecklist to start a fetch. Each load
 * posts loading first, then exactly one final state: success, empty, error, offline or
 * authentication failure.
 */
package co.miririo.android.zuperforms.ui.checklist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.miririo.android.zuperforms.auth.ZuperIoException
import co.miririo.android.zuperforms.checklist.model.CompanyChecklist
import co.miririo.android.zuperforms.data.local.Resource
import co.miririo.android.zuperforms.network.NetworkProvider
import co.miririo.android.zuperforms.api.response.BaseResponse
import kotlinx.coroutines.launch
import timber.log.Timber
import java.net.UnknownHostException

class ChecklistViewModel : ViewModel() {

    /**
     * Mutable holder written only by loadChecklist; observers get it through getChecklist as
     * read-only LiveData.
     */
    private val checklistData = MutableLiveData<Resource<BaseResponse<List<CompanyChecklist>>>>()
    fun getChecklist(): LiveData<Resource<BaseResponse<List<CompanyChecklist>>>> = checklistData

    fun loadChecklist() {
        viewModelScope.launch {
            try {
                // Assigning value directly works because viewModelScope runs on the main thread.
                checklistData.value = Resource.loading()
                val data = NetworkProvider.apiService.getCompanyChecklists()

                val resource = if (data.isSuccess()) {
                    // A successful response whose list is null or has no items becomes empty, not
                    // success.
                    if (data.data.isNullOrEmpty().not()) {
                        Resource.success(data)
                    } else {
                        Resource.empty()
                    }
                } else {
                    // A failed response carries only the server message, with no exception.
                    Resource.error(null, data.message)
                }
                checklistData.value = resource
            } catch (e: Exception) {
                Timber.d("fetch checklist failed ${e.message}")
                e.printStackTrace()
                // An unresolvable host is reported as offline and ZuperIoException as an
                // authentication failure; any other exception becomes a generic error.
                checklistData.value = when (e) {
                    is UnknownHostException -> {
                        Resource.offlineError()
                    }
                    is ZuperIoException -> {
                        Resource.authenticationFailed("Not authenticated")
                    }
                    else -> Resource.error(e)
                }
            }
        }
    }
}
