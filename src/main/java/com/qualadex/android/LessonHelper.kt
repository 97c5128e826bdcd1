/*
 * Fetches the next lesson from the backend with a POST request and saves the returned lessons
 * through the content provider, either blocking on a worker thread or through a callback. Both
 * fetch paths share one request builder and one insert routine, and a failed request or insert is
 * dropped without notice. Other methods read lessons back from the provider by sort order, by id
 * or as a whole list, and read flashcards from a lesson's flashcards URI, building each asset from
 * a cursor row. startLesson builds progress and navigation data for a lesson, hands them to
 * FragmentFactory, and tracks an event when a lesson is resumed.
 */
package com.qualadex.android

import android.app.Activity
import android.content.ContentProviderOperation
import android.content.Context
import androidx.annotation.WorkerThread
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.annotation.Api
import com.qualadex.android.model.FlashcardAsset
import com.qualadex.android.model.LessonAsset
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.model.ProgressMeterData
import com.qualadex.android.network.NetworkClient
import com.qualadex.android.network.Response
import com.qualadex.android.provider.DatabaseContract

class LessonHelper {

    companion object {

        /**
         * startLesson sets this extra to true in every lesson navigation bundle it builds.
         */
        const val KEY_LESSON_REVIEW_SOURCE_COMPLETED_LESSON = "key_lesson_review_source_completed_lesson"

        private fun createFetchLessonNetworkBuilder(context: Context): NetworkClient.Builder {

            // The active user's stored record is attached to the request.
            val userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context))

            return NetworkClient.Builder(context)
                    .method(NetworkClient.Method.POST)
                    .url("https://backend.example/api/v3/" + (LessonAsset::class.java.getAnnotation(Api::class.java)?.path ?: ""))
                    .userAsset(userAsset)
        }

        @WorkerThread
        fun fetchNextLesson(context: Context) {
            // This call blocks until the server answers, which is why the method is marked for a
            // worker thread.
            val response = createFetchLessonNetworkBuilder(context).buildAndRunSynchronously()

            // An unsuccessful response is ignored, so the database stays unchanged.
            if (response.successful) {
                insertLessonFromResponse(context, response)
            }
        }

        fun fetchNextLessonAsync(context: Context) {
            // The failed callback does nothing, so a caller of the async path gets no signal on
            // failure.
            createFetchLessonNetworkBuilder(context).postExecuteTask(object : NetworkClient.PostExecuteTask {
                override fun success(response: Response) {
                    insertLessonFromResponse(context, response)
                }

                override fun failed(response: Response) {
                    // NO OP
                }
            }).buildAndExecute()
        }

        private fun insertLessonFromResponse(context: Context, response: Response) {
            val responseData = AssetFactory.createAssetsFromResponse(LessonAsset::class.java, response.content)
            // This throws if the factory returns no data for the response content.
            val assets = responseData!!.assets

            // Save newly fetched lessons to the database.
            val contentProviderOperations = ArrayList<ContentProviderOperation>()
            // Every asset adds its own insert operations to one list, so all lessons from a
            // response go to the provider in a single batch.
            for (asset in assets) {
                contentProviderOperations.addAll(asset.createInsertDatabaseOperations())
            }

            // Any exception from applyBatch is swallowed here, including one from checkNotNull
            // inside this block, so a failed save is silent.
            try {
                val resolver = context.contentResolver
                checkNotNull(resolver.applyBatch("com.qualadex.dentalmastery.provider.DatabaseProvider", contentProviderOperations))
            } catch (ignored: Exception) {
                // NO OP
            }
        }

        fun loadNextLesson(context: Context, currentLesson: LessonAsset): LessonAsset? {
            // We should use the sort order for knowing what the next lesson is,
            // that way we avoid any other lessons with out of order IDs.
            var nextLesson: LessonAsset? = null
            // For example, a current sortOrder of 4 queries for sort_order 5; if no row has it,
            // nextLesson stays null and null is returned.
            val nextLessonSortOrder = currentLesson.sortOrder + 1
            val resolver = context.contentResolver
            // Only the first matching row is read, so with duplicate sort orders the rest are
            // skipped; use closes the cursor either way.
            resolver.query(DatabaseContract.Lessons.CONTENT_URI, null, "sort_order=?", arrayOf(Integer.toString(nextLessonSortOrder)), null).use { cursor ->

                if (cursor != null && cursor.moveToFirst()) {
                    nextLesson = LessonAsset(cursor)
                }
            }
            return nextLesson
        }

        fun loadLesson(context: Context, lessonId: Int): LessonAsset? {
            var lessonAsset: LessonAsset? = null

            val resolver = context.contentResolver
            // Returns null when no lesson row exists for this id.
            resolver.query(DatabaseContract.Lessons.buildLessonUri(lessonId.toString()), null, null, null, null).use { cursor ->

                if (cursor != null && cursor.moveToFirst()) {
                    lessonAsset = LessonAsset(cursor)
                }
            }
            return lessonAsset
        }

        fun loadLatestLessons(context: Context, count: Int): ArrayList<LessonAsset> {
            val lessonAssets = ArrayList<LessonAsset>()

            val resolver = context.contentResolver
            // The limit is appended to the sort clause, so a count of 3 sends "sort_order DESC
            // LIMIT 3" and gets the three highest sort orders.
            resolver.query(DatabaseContract.Lessons.CONTENT_URI, LessonAsset.getProjection(context), null, null, "sort_order DESC LIMIT " + count).use { cursor ->

                if (cursor != null && cursor.moveToLast()) {
                    // Starting at the last row and stepping backwards reverses the descending
                    // result, so rows 9, 8, 7 end up in the list as 7, 8, 9.
                    do {
                        lessonAssets.add(LessonAsset(cursor))
                        // NOTE: We work in descending order, so we must call moveToPrevious().
                    } while (cursor.moveToPrevious())
                }
            }
            return lessonAssets
        }

        @JvmStatic
        fun loadLessons(context: Context): ArrayList<LessonAsset> {
            val lessonAssets = ArrayList<LessonAsset>()

            val resolver = context.contentResolver
            // Only the id column is projected, so each LessonAsset here is built from a row
            // holding just that column.
            val projection = arrayOf("id")
            resolver.query(DatabaseContract.Lessons.CONTENT_URI, projection, null, null, null).use { cursor ->

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        lessonAssets.add(LessonAsset(cursor))
                    }
                }
            }
            return lessonAssets
        }

        fun loadLessonFlashcards(context: Context, lessonId: Int): ArrayList<FlashcardAsset> {
            val flashcardAssets = ArrayList<FlashcardAsset>()

            val resolver = context.contentResolver
            // Answered flashcards first, oldest first, then unanswered ones in random order.
            val orderBy = ("CASE WHEN flashcard_states.correct IS NULL THEN 1 ELSE 0 END"
                    + ", flashcard_states.mobile_created_at"
                    + ", " +
                    "RANDOM()")
            resolver.query(DatabaseContract.Lessons.buildLessonFlashcardsUri(lessonId.toString()), FlashcardAsset.PROJECTION_SIMPLE, null, null, orderBy).use { cursor ->

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // This cursor gives us the flashcards for the specific lesson.
                        val flashcardAsset = FlashcardAsset(cursor)
                        // The lesson id is set from the argument on each card rather than read
                        // from the cursor row.
                        flashcardAsset.lessonId = lessonId
                        flashcardAssets.add(flashcardAsset)
                    }
                }
            }
            return flashcardAssets
        }

        fun startLesson(context: Context, lessonAsset: LessonAsset, startIndex: Int) {
            val flashcardAssets = lessonAsset.flashcardAssets

            // The meter is sized to the lesson's flashcard count, with its other counters starting
            // at zero.
            val data = ProgressMeterData(
                    context,
                    flashcardAssets.size,
                    0,
                    0,
                    0,
                    false,
                    0
            )
            // The index is set after construction so the lesson can open at a card other than the
            // first.
            data.index = startIndex

            val navigationItemAsset = NavigationItemAsset()

            navigationItemAsset.name = lessonAsset.name
            navigationItemAsset.resourceId = lessonAsset.id
            navigationItemAsset.navigationDestination = "internal_lesson"
            navigationItemAsset.extraBundle.putBoolean(KEY_LESSON_REVIEW_SOURCE_COMPLETED_LESSON, true)

            // The cast requires the caller to pass an Activity; any other Context throws
            // ClassCastException here.
            FragmentFactory.setFragment(context as Activity, navigationItemAsset, flashcardAssets, data)

            // A nonzero start index means a resumed lesson, so a continue event carries the
            // lesson's sort order; a start at 0 sends no event.
            if (startIndex != 0) {
                Analytics.trackEvent(
                        context,
                        context.getString(R.string.event_continue_lesson),
                        mapOf(context.getString(R.string.property_value) to lessonAsset.sortOrder.toString())
                )
            }
        }
    }
}
