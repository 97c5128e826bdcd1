/*
 * Loads the question-of-the-day flashcards for the last seven days and exposes them through a
 * ViewModel for a widget. RepositoryImpl.getData queries the content provider newest first, strips
 * images, math and tables from each question's HTML, clears correctness recorded before the card's
 * day, and wraps each card with that day in a CardData. CardData formats the day for display. The
 * companion Factory reads the repository that creationExtras stored under a private key; without
 * it the repository is null.
 */
package com.qualadex.android.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.qualadex.android.Utils
import com.qualadex.android.model.FlashcardAsset
import com.qualadex.android.model.QuestionOfTheDayAsset
import com.qualadex.android.provider.DatabaseContract

import java.util.Calendar
import java.util.TimeZone

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.parcelize.Parcelize

import org.apache.commons.lang3.time.DateFormatUtils
import org.jsoup.nodes.Document

class WidgetQuestionOfTheDayViewModel(
    override val repository: Repository<Data>?,
    override val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseViewModel<WidgetQuestionOfTheDayViewModel.Data>() {

    data class Data(
        val cardDataList: ArrayList<CardData> = ArrayList()
    ) {

        data class CardData(
            val flashcardAsset: FlashcardAsset,
            val calendar: Calendar
        ) {
            /**
             * Formats in UTC whatever the device zone, so the displayed day follows the stored
             * calendar rather than local time.
             */
            private fun formatCalendar(format: String?): String {
                return DateFormatUtils.format(calendar, format, TimeZone.getTimeZone("UTC"))
            }

            val dayAndDate: String
                get() = formatCalendar("EEEE, MMM dd")
            val date: String
                get() = formatCalendar("MMM dd")
            val day: String
                get() = formatCalendar("EEEE")
        }

    }

    @Parcelize
    class RepositoryImpl : Repository<Data> {

        override suspend fun getData(context: Context): Data {
            val data = Data()
            val contentResolver = context.contentResolver
            val today = Utils.getQuestionOfTheDayCalendar(true)
            val todayIso8601 = Utils.formatCalendarAsISO8601(today, true, true)
            // Moving back six days makes an inclusive seven-day window: if today is the 10th,
            // BETWEEN covers the 4th through the 10th. This mutates today, so todayIso8601 has to
            // be formatted first.
            today.add(Calendar.DAY_OF_MONTH, -6)
            val sevenDaysAgoIso8601 = Utils.formatCalendarAsISO8601(today, true, true)

            // Set where clause
            val selection = "date BETWEEN ? AND ?"
            val selectionArgs = arrayOf(sevenDaysAgoIso8601, todayIso8601)
            val sortOrder = "question_of_the_days.date DESC"

            // Use a cursor to iterate on query results
            val cursor = contentResolver.query(
                DatabaseContract.QuestionOfTheDays.CONTENT_URI_FLASHCARDS,
                QuestionOfTheDayAsset.PROJECTION_FLASHCARD,
                selection,
                selectionArgs,
                sortOrder
            )
            cursor.use {
                // query may return null; use closes the cursor when the loop ends.
                while (cursor != null && cursor.moveToNext()) {
                    val flashcardAsset = FlashcardAsset(cursor)
                    val questionOfTheDayAsset = QuestionOfTheDayAsset(cursor)
                    // Rows whose date fails to parse, or whose question is null or empty, are
                    // skipped and add no card.
                    val calendar: Calendar? = Utils.parseISO8601StringAsCalendar(questionOfTheDayAsset.date, true)
                    calendar?.let {
                        if (!flashcardAsset.question.isNullOrEmpty()) {
                            // The card's day is then set to its start of day, which is the cutoff
                            // compared below.
                            Utils.setQuestionOfTheDayCalendarToStartOfDay(it)
                            // Removes every img, math and table element, then writes the rest of
                            // the HTML back into the asset.
                            val document: Document = Utils.createJsoupDocument(flashcardAsset.question)
                            for (element in document.select("img")) {
                                element.remove()
                            }
                            for (element in document.select("math")) {
                                element.remove()
                            }
                            for (element in document.select("table")) {
                                element.remove()
                            }
                            flashcardAsset.question = document.toString()

                            // don't keep prior day's correct answers
                            val columnIndexMobileCreatedAt = cursor.getColumnIndex("mobile_created_at")
                            // An answer created at 23:00 the previous day falls before today's
                            // start-of-day millis, so its isCorrect is cleared.
                            if (columnIndexMobileCreatedAt != -1 &&
                                cursor.getLong(columnIndexMobileCreatedAt) < it.timeInMillis
                            ) {
                                flashcardAsset.isCorrect = null
                            }
                            data.cardDataList.add(
                                Data.CardData(
                                    flashcardAsset = flashcardAsset,
                                    calendar = it
                                )
                            )
                        }
                    }
                }
            }
            return data
        }
    }

    companion object {

        /**
         * The key matches by object identity, so only this object retrieves the repository stored
         * by creationExtras.
         */
        private val CREATIONS_EXTRA_REPOSITORY = object : CreationExtras.Key<RepositoryImpl> { }
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                WidgetQuestionOfTheDayViewModel(
                    this[CREATIONS_EXTRA_REPOSITORY]
                )
            }
        }

        /**
         * Pass the result to the ViewModelProvider along with Factory so the initializer can read
         * the repository.
         */
        fun creationExtras(repository: RepositoryImpl): CreationExtras {
            val creationExtras = MutableCreationExtras()
            creationExtras[CREATIONS_EXTRA_REPOSITORY] = repository
            return creationExtras
        }
    }
}
