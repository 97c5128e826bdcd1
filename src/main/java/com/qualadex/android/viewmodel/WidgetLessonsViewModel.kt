package com.qualadex.android.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.viewModelFactory

import com.qualadex.android.LessonHelper
import com.qualadex.android.model.LessonAsset

import java.util.ArrayList

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.parcelize.Parcelize

class WidgetLessonsViewModel(
    override val repository: Repository<Data>?,
    override val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseViewModel<WidgetLessonsViewModel.Data>() {

    companion object {

        /**
         * Minimum number of unfinished lessons we should have before fetching more.
         */
        private const val MIN_INCOMPLETE_LESSONS = 5

        /**
         * Maximum number of fetched lessons we want to process and display.
         */
        private const val MAX_VISIBLE_LESSONS = 10

        /**
         * The factory takes the repository from creation extras under this key, so
         * creationExtras(...) must be supplied.
         */
        private val CREATIONS_EXTRA_REPOSITORY = object : CreationExtras.Key<RepositoryImpl> {}
        val Factory: ViewModelProvider.Factory

        init {
            Factory = viewModelFactory {
                addInitializer(WidgetLessonsViewModel::class) {
                    WidgetLessonsViewModel(
                        this.get(CREATIONS_EXTRA_REPOSITORY)
                    )
                }
            }
        }

        fun creationExtras(repository: RepositoryImpl): CreationExtras {
            return MutableCreationExtras().apply {
                set(CREATIONS_EXTRA_REPOSITORY, repository)
            }
        }
    }

    data class Data(
        val lessons: ArrayList<LessonAsset> = ArrayList<LessonAsset>(),
        val currentLessonIndex: Int = -1
    )

    @Parcelize
    class RepositoryImpl : Repository<Data> {

        /**
         * Helper method to determine if a [LessonAsset] is a lesson that hasn't been completed.
         */
        private fun isIncompleteLesson(asset: LessonAsset): Boolean {
            return asset.answeredCount < asset.totalCount
        }

        override suspend fun getData(context: Context): Data {

            var lessons = LessonHelper.loadLatestLessons(context, MAX_VISIBLE_LESSONS)

            // check number of incomplete lessons
            val incompleteCount =
                if (lessons.isEmpty()) 0 else lessons.count(this::isIncompleteLesson)
            // Example: 2 incomplete of the loaded lessons gives 3 fetches; 5 or more incomplete
            // gives zero or negative and nothing is fetched.
            val requiredFetchNumber = MIN_INCOMPLETE_LESSONS - incompleteCount

            // fetch more lessons if needed
            if (requiredFetchNumber > 0) {
                // Each fetch is one call, so this loop runs up to MIN_INCOMPLETE_LESSONS times
                // when no incomplete lessons are loaded.
                for (i in 0 until requiredFetchNumber) {
                    LessonHelper.fetchNextLesson(context)
                }
                // make sure we know the latest data
                lessons = LessonHelper.loadLatestLessons(context, MAX_VISIBLE_LESSONS)
            }

            // no lessons loaded? return empty object
            if (lessons.isEmpty()) {
                // Data() holds an empty list and index -1, so consumers must check for emptiness
                // before indexing.
                return Data()
            }

            // retrieve index of first incomplete lesson, or the last lesson if all are complete
            val currentLessonIndex =
                lessons.indexOfFirst(this::isIncompleteLesson).takeIf { it != -1 }
                    ?: (lessons.size - 1)

            // load flashcards for current lesson
            lessons[currentLessonIndex].let { currentLesson ->
                currentLesson.flashcardAssets =
                    LessonHelper.loadLessonFlashcards(context, currentLesson.id)
            }

            return Data(lessons, currentLessonIndex)
        }
    }
}
