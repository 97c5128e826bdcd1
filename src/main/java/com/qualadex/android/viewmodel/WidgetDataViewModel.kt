/*
 * Builds a widget view model whose data comes from any Repository, with the loading done in
 * BaseViewModel on Dispatchers.IO unless a dispatcher is given. The repository reaches the factory
 * through CreationExtras: creationExtras stores it under a private key, and Factory's initializer
 * reads it back under that same key, so a caller must hand those extras to the ViewModelProvider.
 */
package com.qualadex.android.viewmodel

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The view model of a widget whose repository computes one value from the content database.
 */
class WidgetDataViewModel<T>(
    override val repository: Repository<T>?,
    override val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseViewModel<T>() {

    companion object {

        private val CREATIONS_EXTRA_REPOSITORY = object : CreationExtras.Key<Repository<*>> {}

        @JvmStatic
        fun creationExtras(repository: Repository<*>): CreationExtras =
            MutableCreationExtras().apply {
                set(CREATIONS_EXTRA_REPOSITORY, repository)
            }

        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The key is typed Repository<*>, so the cast to Repository<Any?> is unchecked;
                // type arguments are erased at runtime, so any repository passes.
                WidgetDataViewModel(repository = this[CREATIONS_EXTRA_REPOSITORY] as Repository<Any?>)
            }
        }
    }
}
