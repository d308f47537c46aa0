/*
 * Holds the current screen state as LiveData. setItem writes through setValue, so it must run on
 * the main thread, and each new observer receives the latest value when it subscribes.
 */
package co.miririo.android.zuperforms.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.miririo.android.zuperforms.util.FormState

/**
 * Activity-scoped, so the fragments and ZuperFormMainActivity share the screen being shown.
 */
class MainViewModel : ViewModel() {

    private val item = MutableLiveData<FormState>()

    fun getItem(): LiveData<FormState> = item

    fun setItem(state: FormState) {
        item.value = state
    }
}
