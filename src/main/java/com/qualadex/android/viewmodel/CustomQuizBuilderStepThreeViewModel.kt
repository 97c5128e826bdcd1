/*
 * Builds the custom quiz builder summary: for each chosen category, the number of distinct
 * questions, and for each flashcard status, how many of those questions have it. Factory takes a
 * RepositoryImpl from CreationExtras made by createExtras. loadData(context, navigationItemAsset)
 * gives the repository its navigation item, then starts BaseViewModel's load, which runs getData
 * on the dispatcher (IO by default) and publishes the Data. The navigation item must be set before
 * getData runs, since the lateinit property throws otherwise.
 */
package com.qualadex.android.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.viewModelFactory
import com.qualadex.android.AssetHelper
import com.qualadex.android.CustomQuizBuilderHelper
import com.qualadex.android.R
import com.qualadex.android.model.CategoryInfo
import com.qualadex.android.model.CustomQuizBuilderItem
import com.qualadex.android.model.FilterState
import com.qualadex.android.model.FlashcardAsset
import com.qualadex.android.model.NavigationItemAsset
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * The custom quiz builder's summary: the chosen categories with their question counts, and the
 * chosen flashcard statuses with theirs.
 */
class CustomQuizBuilderStepThreeViewModel(
    override val repository: Repository<Data>?,
    override val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseViewModel<CustomQuizBuilderStepThreeViewModel.Data>() {

    companion object {
        /**
         * The key is private, so extras that Factory can read come only from createExtras.
         */
        private val CREATIONS_EXTRA_REPOSITORY = object : CreationExtras.Key<RepositoryImpl> {}

        val Factory: ViewModelProvider.Factory = viewModelFactory {
            addInitializer(CustomQuizBuilderStepThreeViewModel::class) {
                // Extras without the key give null here, so the view model is built without a
                // repository.
                CustomQuizBuilderStepThreeViewModel(this.get(CREATIONS_EXTRA_REPOSITORY))
            }
        }

        fun createExtras(repository: RepositoryImpl): CreationExtras =
            MutableCreationExtras().apply { set(CREATIONS_EXTRA_REPOSITORY, repository) }

        /**
         * Label string for each FilterState that a status item can show; a state missing from this
         * map makes getValue throw.
         */
        private val LABELS = mapOf(
            FilterState.State.UNANSWERED to R.string.unanswered, FilterState.State.RED to R.string.red,
            FilterState.State.YELLOW to R.string.yellow, FilterState.State.GREEN to R.string.green,
            FilterState.State.SAVED to R.string.saved
        )
    }

    /**
     * The category items by category type (the navigation item's); each item's object ids are the
     * category's and its subcategories'.
     */
    class Data(
        val categoryItems: Map<Int, List<CustomQuizBuilderItem>> = emptyMap(),
        val flashcardStatusItems: List<CustomQuizBuilderItem> = emptyList()
    )

    /**
     * Parcelize lets the repository travel in a Bundle. The navigation item is skipped when
     * parceling, so a restored repository needs it set again before getData.
     */
    @Parcelize
    class RepositoryImpl : Repository<Data> {
        @IgnoredOnParcel
        lateinit var navigationItemAsset: NavigationItemAsset

        /**
         * The categories the navigation item carries, or the top-level ones of its category type
         * (its resource), that the user owns and that hold questions.
         */
        override suspend fun getData(context: Context): Data {
            // Category ids in the navigation item's extras take priority, and ids whose category
            // fails to load are dropped. Without that list, the categories are loaded for the
            // navigation item's resource id.
            val categories = navigationItemAsset.extraBundle.getIntegerArrayList(CustomQuizBuilderHelper.EXTRA_CATEGORY_IDS)
                ?.mapNotNull { id -> AssetHelper.loadCategory(context, id, false, false)?.let { CategoryInfo(it) } }
                ?: AssetHelper.loadCategories(context, hashSetOf(navigationItemAsset.resourceId), "0", null, false, false, true)
            val flashcards = ArrayList<FlashcardAsset>()
            val categoryItems = ArrayList<CustomQuizBuilderItem>()
            // Only purchased categories produce items or add to the status counts.
            for (category in categories.filter { it.purchased }) {
                // The ids start with the category's own, followed by its subcategories in the
                // order loadCategorySubcategoriesRecursive returns them.
                val ids = ArrayList<Int?>(listOf(category.id))
                AssetHelper.loadCategorySubcategoriesRecursive(context, category, false).mapTo(ids) { it.id }
                val questions = ids.flatMap { AssetHelper.loadCategoryFlashcards(context, it!!) }
                // A category with no questions in itself or in any subcategory gets no item.
                if (questions.isEmpty()) continue
                // flashcards can hold the same card more than once, from a category and its
                // subcategory or from overlapping categories. The status counts below therefore
                // count distinct ids.
                flashcards.addAll(questions)
                // A card filed under both a category and its subcategory appears twice in
                // questions but is counted once.
                categoryItems.add(CustomQuizBuilderItem(
                    label = category.name, counts = linkedMapOf("questions" to questions.distinctBy { it.id }.size),
                    objectIds = ids, isSelected = true
                ))
            }
            // One item per filter state the navigation item allows. If two categories share a RED
            // card, flashcards holds it twice and the RED count is 1.
            val statusItems = CustomQuizBuilderHelper.filterStates(navigationItemAsset).map { state ->
                val count = flashcards.filter { CustomQuizBuilderHelper.hasState(it, state) }.distinctBy { it.id }.size
                CustomQuizBuilderItem(label = context.getString(LABELS.getValue(state)), counts = linkedMapOf("questions" to count),
                    isSelected = true)
            }
            // All category items go under a single key, the navigation item's resource id.
            return Data(mapOf(navigationItemAsset.resourceId to categoryItems), statusItems)
        }
    }

    /**
     * Sets the navigation item before loading so that getData can read it. The cast needs the view
     * model to have been built with a RepositoryImpl.
     */
    fun loadData(context: Context, navigationItemAsset: NavigationItemAsset) {
        (repository as RepositoryImpl).navigationItemAsset = navigationItemAsset
        // Starts the load and returns at once; the result arrives later through data.
        onLoadData(context)
    }
}
