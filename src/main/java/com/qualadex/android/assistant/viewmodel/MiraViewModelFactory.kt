/*
 * Builds the assistant's view models on demand and gives each one a repository created for that
 * call.
 */
package com.qualadex.android.assistant.viewmodel

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.qualadex.android.assistant.database.MiraRepository

class MiraViewModelFactory(
    private val application: Application
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // lazily create the repository only when needed
        val repository by lazy { MiraRepository(application) }

        // Branch order matters because isAssignableFrom also accepts supertypes: a request for
        // ViewModel itself matches the first branch and yields MiraSharedViewModel. An unknown
        // class throws without ever building the repository.
        return when {
            // if they ask for MiraSharedViewModel
            modelClass.isAssignableFrom(MiraSharedViewModel::class.java) -> {
                MiraSharedViewModel(repository) as T // pass it the repo
            }
            modelClass.isAssignableFrom(MessageViewModel::class.java) -> {
                MessageViewModel(application, repository) as T
            }

            else -> throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
    }
}
