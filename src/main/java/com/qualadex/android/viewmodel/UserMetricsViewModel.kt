/*
 * Supplies a view model whose data is a Data value wrapping a HashMap from String keys to Int
 * counts, plus the creation extras and factory used to build it. A caller puts a RepositoryImpl
 * into extras via creationExtras and gives them, with Factory, to a ViewModelProvider. The
 * initializer pulls the repository out by the private key and passes it to the constructor,
 * keeping Dispatchers.IO as the dispatcher. RepositoryImpl's suspend getData asks AssetHelper for
 * the counts through the Context's ContentResolver and wraps the map in Data.
 */
package com.qualadex.android.viewmodel

import android.content.Context
import android.os.Parcelable

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import androidx.lifecycle.viewmodel.MutableCreationExtras

import com.qualadex.android.AssetHelper

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.parcelize.Parcelize

//==============================================================================================
// UserMetricsViewModel
//==============================================================================================

class UserMetricsViewModel(
    override val repository: Repository<Data>?,
    override val dispatcher: CoroutineDispatcher = Dispatchers.IO) : BaseViewModel<UserMetricsViewModel.Data>() {

    //------------------------------------------------------------------------------------------
    // Data
    //------------------------------------------------------------------------------------------

    data class Data(val questionCounts: java.util.HashMap<String, Int> = hashMapOf())

    //------------------------------------------------------------------------------------------
    // Factory
    //------------------------------------------------------------------------------------------

    companion object {
        /**
         * Private anonymous key object, matched by identity, so the repository can only be
         * supplied through creationExtras.
         */
        private val CREATIONS_EXTRA_REPOSITORY = object : CreationExtras.Key<RepositoryImpl> {}

        fun creationExtras(repository: RepositoryImpl): CreationExtras = MutableCreationExtras().apply {
            set(CREATIONS_EXTRA_REPOSITORY, repository)
        }

        val Factory: ViewModelProvider.Factory = InitializerViewModelFactoryBuilder().apply {
            addInitializer(UserMetricsViewModel::class) {
                // When the extras hold no repository under the key, this receives null.
                UserMetricsViewModel(repository = this[CREATIONS_EXTRA_REPOSITORY])
            }
        }.build()
    }

    //------------------------------------------------------------------------------------------
    // RepositoryImpl
    //------------------------------------------------------------------------------------------

    @Parcelize
    class RepositoryImpl() : Repository<Data>, Parcelable {
        override suspend fun getData(context: Context): Data {
            // Only the ContentResolver is taken from the Context, and the second argument is
            // passed as null.
            val questionCountMap = AssetHelper.loadQuestionsAnsweredCounts(
                context.contentResolver,
                null)
            // Because Data is a data class, two results compare equal when their maps hold the
            // same entries.
            return Data(questionCountMap)
        }
    }

    //------------------------------------------------------------------------------------------
}
