package com.qualadex.android.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A view model that loads its [data] from its [repository] on its [dispatcher].
 */
abstract class BaseViewModel<T> : ViewModel() {

    abstract val repository: Repository<T>?
    abstract val dispatcher: CoroutineDispatcher

    private val mutableData = MutableLiveData<T?>()
    val data: LiveData<T?> = mutableData

    /**
     * Open for subclasses to hook into; by default it just loads.
     */
    open fun loadData(context: Context) = onLoadData(context)

    /**
     * Loads in the background and publishes the result (null without a repository).
     */
    fun onLoadData(context: Context) {
        // The application context, so the background load does not hold on to a screen.
        val appContext = context.applicationContext
        viewModelScope.launch {
            // Only getData runs on the dispatcher; the value is set back on viewModelScope's
            // thread. The load is cancelled when the view model is cleared.
            mutableData.value = withContext(dispatcher) { repository?.getData(appContext) }
        }
    }
}
