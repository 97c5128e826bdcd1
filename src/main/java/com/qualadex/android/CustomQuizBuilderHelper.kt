package com.qualadex.android

import android.content.ContentProviderOperation
import android.content.Context
import androidx.core.os.BundleCompat
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.qualadex.android.annotation.Api
import com.qualadex.android.model.BaseAsset
import com.qualadex.android.model.CategoryAsset
import com.qualadex.android.model.FilterState
import com.qualadex.android.model.FlashcardAsset
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.model.ProductAssociationAsset
import com.qualadex.android.model.UserQuizAsset
import com.qualadex.android.network.NetworkClient
import com.qualadex.android.network.Response
import com.qualadex.android.provider.DatabaseContract

/**
 * The custom quiz builder's questions and the quiz it creates on the server.
 */
object CustomQuizBuilderHelper {

    /** The flashcard statuses the builder's earlier steps chose (an ArrayList of [FilterState]). */
    const val EXTRA_FILTER_STATES = "extra_custom_quiz_filter_states"

    /** The category ids the builder's earlier steps chose (an ArrayList of Int). */
    const val EXTRA_CATEGORY_IDS = "extra_custom_quiz_category_ids"

    /**
     * The statuses the navigation item carries, or every status when it carries none.
     */
    fun filterStates(navigationItemAsset: NavigationItemAsset): List<FilterState.State> {
        // The class loader lets the bundle rebuild its FilterState parcelables.
        val extras = navigationItemAsset.extraBundle.apply { classLoader = FilterState::class.java.classLoader }
        val states = BundleCompat.getParcelableArrayList(extras, EXTRA_FILTER_STATES, FilterState::class.java)
        // No list and an empty list both mean every status, so a builder that chose none filters
        // nothing out.
        return states?.map { it.state }?.ifEmpty { null } ?: FilterState.State.values().toList()
    }

    /**
     * Whether the user's answer (or its absence) to the flashcard puts it in the status.
     */
    fun hasState(flashcard: FlashcardAsset, state: FilterState.State): Boolean {
        val flashcardState = flashcard.flashcardState
        return when (state) {
            // A flashcard never answered has no state, so it is only UNANSWERED; every other check
            // needs a state.
            FilterState.State.UNANSWERED -> flashcardState == null
            FilterState.State.RED -> flashcardState?.flashcardStatusId == 1
            FilterState.State.YELLOW -> flashcardState?.flashcardStatusId == 2
            FilterState.State.GREEN -> flashcardState?.flashcardStatusId == 3
            // Bookmarking sits beside the coloured statuses, so one flashcard can be SAVED and
            // also RED, YELLOW or GREEN.
            FilterState.State.SAVED -> flashcardState?.bookmarked == true
        }
    }

    /**
     * Up to [numberOfQuestions] flashcard ids, in random order, from the categories, each once, whose
     * status (in the category it is met in) is one of the navigation item's statuses.
     */
    fun loadProductAssociations(
        context: Context, navigationItemAsset: NavigationItemAsset, categoryIds: List<Int>, numberOfQuestions: Int
    ): IntArray {
        val states = filterStates(navigationItemAsset)
        // A flashcard met in two categories is kept if either occurrence matches, then kept once
        // by distinct. Fewer matches than asked give a shorter array: 12 matching ids with 20
        // asked give 12.
        return categoryIds.flatMap { AssetHelper.loadCategoryFlashcards(context, it) }
            .filter { flashcard -> states.any { hasState(flashcard, it) } }
            .map { it.id }
            .distinct()
            .shuffled()
            .take(numberOfQuestions)
            .toIntArray()
    }

    /**
     * Creates the quiz on the server and stores what it returns (the user quiz, and its category with
     * the questions as its associations) before the callback hears of it.
     */
    fun createUserQuiz(
        context: Context, quizName: String, questionIds: IntArray, reviewAfterFinish: Boolean, callback: NetworkClient.Callback
    ) {
        val userQuiz = JsonObject().apply {
            addProperty("quiz_name", quizName)
            addProperty("review_after_finish", reviewAfterFinish)
            add("flashcard_ids", JsonArray().apply { questionIds.forEach { add(it) } })
        }
        NetworkClient.Builder(context)
            .method(NetworkClient.Method.POST)
            .url("https://backend.example/api/v3/" + UserQuizAsset::class.java.getAnnotation(Api::class.java)!!.path)
            .userAsset(AssetHelper.loadUser(context, UserHelper.getActiveUser(context)))
            .requestBody(JsonObject().apply { add("user_quiz", userQuiz) }.toString())
            .postExecuteTask(object : NetworkClient.PostExecuteTask {
                override fun success(response: Response) {
                    val content = JsonParser.parseString(response.content).asJsonObject
                    val operations = ArrayList<ContentProviderOperation>()
                    for (type in listOf(UserQuizAsset::class.java, CategoryAsset::class.java, ProductAssociationAsset::class.java)) {
                        // Only types whose path is a key of the response are parsed, so a reply
                        // without categories stores just the quiz.
                        if (content.has(type.getAnnotation(Api::class.java)!!.path)) {
                            AssetFactory.createAssetsFromResponse(type, response.content)?.assets
                                ?.forEach { operations.addAll((it as BaseAsset).createInsertDatabaseOperations()) }
                        }
                    }
                    // All inserts go in one batch, applied before the callback, so the caller
                    // finds the quiz already stored.
                    context.contentResolver.applyBatch(DatabaseContract.CONTENT_AUTHORITY, operations)
                    callback.success(response)
                }

                // A failure stores nothing and passes the response on unchanged.
                override fun failed(response: Response) = callback.failed(response)
            })
            .buildAndExecute()
    }
}
