/*
 * Loads one lesson with its flashcards, its count of correct flashcards and its average time,
 * plus, when asked, the lesson after it with its flashcards. loadData writes the lesson id and the
 * flag onto the RepositoryImpl and then calls onLoadData. getData reads both fields, so loadData
 * must come first for each load. The RepositoryImpl reaches the view model through CreationExtras
 * built by creationExtras and read back by Factory.
 */
package com.qualadex.android.viewmodel

import android.content.Context
import android.os.Parcelable
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.viewModelFactory
import com.qualadex.android.LessonHelper
import com.qualadex.android.model.LessonAsset
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import kotlin.math.roundToInt
import kotlin.properties.Delegates

class LessonReviewViewModel(
    override val repository: Repository<Data>?,
    override val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseViewModel<LessonReviewViewModel.Data>() {

    data class Data(
        val currentLessonAsset: LessonAsset?,
        val nextLessonAsset: LessonAsset?
    )

    /**
     * Throws if repository is null or is not a RepositoryImpl, as happens when Factory ran without
     * the extras from creationExtras.
     */
    fun loadData(context: Context, lessonId: Int, loadNextLesson: Boolean) {
        (repository as RepositoryImpl).apply {
            this.lessonId = lessonId
            this.loadNextLesson = loadNextLesson
        }
        onLoadData(context)
    }

    @Parcelize
    class RepositoryImpl : Repository<Data>, Parcelable {

        @IgnoredOnParcel
        var lessonId: Int by Delegates.notNull()
        @IgnoredOnParcel
        var loadNextLesson: Boolean by Delegates.notNull()

        override suspend fun getData(context: Context): Data {
            val lessonAsset = LessonHelper.loadLesson(context, lessonId)?.apply {
                this.flashcardAssets = LessonHelper.loadLessonFlashcards(
                    context,
                    lessonId
                )
                // Comparing with true counts only flashcards whose correct value is exactly true.
                correctCount = flashcardAssets.count { it.correct == true }
                // Average seconds per flashcard, rounded half up. For example, times of 10 and 15
                // give 12.5, which becomes 13. A lesson without flashcards averages 0.
                averageTime = if (flashcardAssets.isEmpty()) 0
                else (flashcardAssets.sumOf { it.timeInSeconds }.toFloat()/ flashcardAssets.size).roundToInt()
            }

            // Stays null when the flag is off or the current lesson was not found. The next lesson
            // gets its flashcards but no correctCount or averageTime.
            val nextLessonAsset = if (loadNextLesson && lessonAsset != null) {
                LessonHelper.loadNextLesson(context, lessonAsset)?.apply {
                    this.flashcardAssets = LessonHelper.loadLessonFlashcards(
                        context,
                        id
                    )
                }
            } else {
                null
            }

            return Data(
                currentLessonAsset = lessonAsset,
                nextLessonAsset = nextLessonAsset
            )
        }
    }

    companion object {
        fun creationExtras(repository: RepositoryImpl): CreationExtras = MutableCreationExtras().apply {
            set(CREATIONS_EXTRA_REPOSITORY, repository)
        }

        private val CREATIONS_EXTRA_REPOSITORY =
            object : CreationExtras.Key<RepositoryImpl> {}

        val Factory = viewModelFactory {
            addInitializer(LessonReviewViewModel::class) {
                LessonReviewViewModel(this[CREATIONS_EXTRA_REPOSITORY])
            }
        }
    }
}
