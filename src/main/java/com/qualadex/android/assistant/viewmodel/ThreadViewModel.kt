/*
 * Keeps the list of assistant threads, with unread status, in the order the user chose, and lets
 * the user delete threads. The public threads list watches sortOrder. Each new order removes the
 * current DAO query from the list and attaches the matching one, so only one query feeds the list
 * at a time. Deletion runs as a coroutine in viewModelScope, and the list then picks up the change
 * from the attached query.
 */
package com.qualadex.android.assistant.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.qualadex.android.assistant.database.MiraDatabase
import com.qualadex.android.assistant.database.dao.ThreadDao
import com.qualadex.android.assistant.database.model.ThreadData
import com.qualadex.android.assistant.database.model.ThreadWithUnreadStatus
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ThreadViewModel(application: Application) : AndroidViewModel(application) {

    private val threadDao: ThreadDao = MiraDatabase.getDatabase(application).threadDao()

    private val _sortOrder = MutableLiveData(SortOrder.NEWEST)
    val sortOrder: LiveData<SortOrder> = _sortOrder

    private val _threads = MediatorLiveData<List<ThreadWithUnreadStatus>>()
    val threads: LiveData<List<ThreadWithUnreadStatus>> = _threads

    /**
     * Tracks the DAO query that now feeds _threads, so the next order change can detach it. It
     * stays null until the first sort order is delivered.
     */
    private var currentSource: LiveData<List<ThreadWithUnreadStatus>>? = null

    /**
     * Delete a [ThreadData] from the database.
     *
     * @param thread The thread which needs to be deleted from the database.
     */
    fun deleteThread(thread: ThreadData): Job {
        return viewModelScope.launch {
            threadDao.deleteThread(thread.id)
        }
    }

    fun toggleSortOrder() {
        // Flips between the two orders: NEWEST becomes OLDEST, and OLDEST, or a missing value,
        // becomes NEWEST.
        _sortOrder.value = if (_sortOrder.value == SortOrder.NEWEST) {
            SortOrder.OLDEST
        } else {
            SortOrder.NEWEST
        }
    }

    init {
        // The mediator observes its sources only while threads has an active observer. Its first
        // activation delivers the initial NEWEST value, which attaches the first query.
        _threads.addSource(sortOrder) { order ->
            switchThreadSource(order)
        }
    }

    private fun switchThreadSource(order: SortOrder) {
        // Detaching first stops the previous query from later overwriting the list in the old
        // order.
        currentSource?.let { _threads.removeSource(it) }

        currentSource = when (order) {
            SortOrder.NEWEST -> {
                threadDao.getAllThreadsWithUnreadStatusSortedByNewest()
            }
            SortOrder.OLDEST -> {
                threadDao.getAllThreadsWithUnreadStatusSortedByOldest()
            }
        }

        _threads.addSource(currentSource!!) { threads ->
            _threads.value = threads
        }
    }
}
