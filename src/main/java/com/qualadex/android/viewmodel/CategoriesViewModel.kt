/*
 * Loads per-category progress, quiz and item counts for a category list and serves them through a
 * view model. The view model's loadData hands the navigation item and supported destinations to
 * its RepositoryImpl. The repository's getData then runs setup, loadCategoryData and loadData in
 * that order. setup picks flags and the counted content URI from the navigation destination,
 * loadCategoryData builds the category list, and loadData fills subcategories, streaks and content
 * provider counts. Counts are added into each CategoryInfo, into the parent category, and into
 * CategoryInfoHolder totals; the flags and statuses set in setup are instance state that the later
 * steps read.
 */
package com.qualadex.android.viewmodel

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.MediaHelper
import com.qualadex.android.RateLimitHelper
import com.qualadex.android.UiHelper
import com.qualadex.android.model.CategoryInfo
import com.qualadex.android.model.CategoryInfoHolder
import com.qualadex.android.model.CategoryStatus
import com.qualadex.android.model.FlashcardState
import com.qualadex.android.model.FlashcardStatus
import com.qualadex.android.model.NavigationDestination
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.model.ParentCategoryInfo
import com.qualadex.android.provider.DatabaseContract.ProductAssociations
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.parcelize.Parcelize

/**
 * View model over a category repository; the Factory in the companion object builds it from a
 * RepositoryImpl passed through CreationExtras.
 */
class CategoriesViewModel(
    override val repository: Repository<CategoryInfoHolder>?,
    override val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseViewModel<CategoryInfoHolder>() {
    /**
     * The repository must be a RepositoryImpl: the cast fails when it is null or of another type.
     * The two lateinit fields it sets are read throughout getData, so they have to be assigned
     * before loading starts, which is why they are set ahead of onLoadData.
     */
    fun loadData(
        context: Context,
        navigationItemAsset: NavigationItemAsset,
        vararg supportedDestinations: String
    ) {
        (repository as RepositoryImpl).also {
            it.navigationItemAsset = navigationItemAsset
            it.supportedDestinations = supportedDestinations
        }
        onLoadData(context)
    }

    /**
     * Parcelize writes only primary constructor properties, and this constructor has none, so a
     * parcelled copy comes back with default flags and unset lateinit fields.
     */
    @Parcelize
    class RepositoryImpl() : Repository<CategoryInfoHolder> {
        /**
         * Assigned in setup and read by setQuizStatsForCategoryInfo; any use before setup throws.
         */
        private lateinit var categoryStatus: CategoryStatus

        /**
         * Assigned in setup and read by updateFilterStats to classify each state's status id.
         */
        private lateinit var flashcardStatus: FlashcardStatus

        /**
         * Table whose rows are counted by countItems; setup switches it to attachments or learning
         * modules for those destinations.
         */
        private var modelUri: Uri = ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS

        /**
         * Turns on loading of flashcard states and the purchased-only answered count.
         */
        private var getFilterStats = false

        /**
         * Turns on quiz totals and the loading of category state data.
         */
        private var getQuizStats = false

        /**
         * Loads states and category state data like getQuizStats, but does not count quizzes.
         */
        private var myProgress = false

        /**
         * Makes loadCategoryData add the category named by the extra id as a plain entry.
         */
        private var singleCategory = false

        /**
         * States are always read from the flashcards URI, whatever modelUri counts.
         */
        private val stateUri: Uri = ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS

        lateinit var navigationItemAsset: NavigationItemAsset

        lateinit var supportedDestinations: Array<out String>

        /**
         * Mutable counters filled by updateFilterStats for one set of loaded states.
         */
        class StatsHolder {
            var correct = 0

            var green = 0

            var incorrect = 0

            var red = 0

            var saved = 0

            var savedGreen = 0

            var savedRed = 0

            var savedYellow = 0

            var yellow = 0
        }

        /**
         * Returns an SQL selection restricting categories.id to the given category and list.
         * Example with selfPurchasingRequired true: categoryInfo 5 is free, list holds 7 (premium
         * purchased) and 9 (neither), which yields "categories.id IN(5,7)". With false every id is
         * kept, giving "categories.id IN(5,7,9)".
         */
        private fun buildCategoryInfoSelection(
            context: Context,
            categoryInfo: CategoryInfo?,
            categoryInfos: List<CategoryInfo>?,
            navigationDestination: String,
            selfPurchasingRequired: Boolean
        ): String {
            // The single category is kept when purchase does not matter or when it is free or
            // premium purchased; a null categoryInfo starts an empty list.
            val categoryIds =
                if (categoryInfo != null && (!selfPurchasingRequired ||
                            categoryInfo.isPurchaseOrderFree(context) || categoryInfo.isPurchaseOrderPremiumPurchased())
                ) {
                    arrayListOf(categoryInfo.id)
                } else {
                    arrayListOf<Int>()
                }
            categoryInfos?.forEach {
                // List entries follow the same purchase rule, and rejected ones map to null and
                // are skipped.
                val id = if (selfPurchasingRequired) {
                    if (it.isPurchaseOrderFree(context) || it.isPurchaseOrderPremiumPurchased()) it.id else null
                } else {
                    it.id
                }
                if (id != null) {
                    categoryIds.add(id)
                }
            }

            val selection = with(StringBuilder()) {
                append("categories")
                append(".")
                append("id")
                append(" IN(")
                // An empty list yields "IN()".
                append(categoryIds.joinToString(","))
                append(")")

                // Lastly, filter out unsupported attachments.
                if (NavigationDestination.isAttachment(navigationDestination)) {
                    append(" AND ")
                    append(MediaHelper.getCategoriesSupportedAttachmentsQuerySelection())
                }
                toString()
            }
            return selection
        }

        /**
         * Counts rows matching the selection for the given URI. It counts the table's id column
         * for the four known URIs and falls back to count(*). It returns 0 when the query yields
         * no cursor or no row.
         */
        private fun countItems(context: Context, uri: Uri, selection: String): Int {
            // Kotlin's when compares Uri values with equals, so only exactly these constants pick
            // a column.
            val column = when (uri) {
                ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS -> {
                    "flashcards.id"
                }
                ProductAssociations.CONTENT_URI_TYPE_TOPICS -> {
                    "topics.id"
                }
                ProductAssociations.CONTENT_URI_TYPE_ATTACHMENTS -> {
                    "attachments.id"
                }
                ProductAssociations.CONTENT_URI_TYPE_LEARNING_MODULES -> {
                    "learning_modules.id"
                }
                else -> {
                    "*"
                }
            }
            val projection = arrayOf("count(${column}) AS count")
            return context.contentResolver.query(uri, projection, selection, null, null)
                ?.use {
                    if (it.moveToFirst()) {
                        it.getInt(0)
                    } else {
                        0
                    }
                } ?: 0
        }

        /**
         * Fills categoryInfos with the optional parent category followed by the subcategories of
         * each id set. Example: resourceId 12 with no grouping gives one set {12} and one
         * loadCategories call.
         */
        private fun loadCategoryData(
            context: Context,
            categoryInfos: ArrayList<CategoryInfo>
        ) {
            Debug.v()
            // Bundle.getInt returns 0 when the extra is absent, and 0 here means no parent
            // category.
            val categoryId = navigationItemAsset.extraBundle.getInt(EXTRA_CATEGORIES_CATEGORY_ID)
            val navigationDestination = navigationItemAsset.navigationDestination
            // Only practice question and terminology destinations show the parent as a
            // ParentCategoryInfo; loadData later looks for that type.
            val addParentCategory = categoryId != 0 && (
                    NavigationDestination.isPlainPracticeQuestion(navigationDestination) ||
                            NavigationDestination.isTerminology(navigationDestination)
                    )
            // Each set of ids is loaded with its own query.
            val categoryIdSets = arrayListOf<HashSet<Int>>()
            // Each grouping asset becomes its own one-element set, so each is loaded by a separate
            // call.
            if (navigationDestination == "progress_grouping") {
                AssetHelper.loadGroupingCategoryTypeAssets(
                    context, navigationItemAsset.resourceId
                ).forEach {
                    categoryIdSets.add(hashSetOf(it.id))
                }
            } else {
                // A non-zero resourceId takes precedence. Otherwise the resource ids of every
                // supported destination are merged into one set. With neither, no set is added and
                // only a parent entry can appear.
                if (navigationItemAsset.resourceId != 0) {
                    categoryIdSets.add(hashSetOf(navigationItemAsset.resourceId))
                } else if (supportedDestinations.isNotEmpty()) {
                    categoryIdSets.add(
                        AssetHelper.loadNavigationItems(
                            context, *supportedDestinations
                        ).mapTo(HashSet<Int>()) {
                            it.resourceId
                        }
                    )
                }
            }
            // Add the parent category.
            if (singleCategory || addParentCategory) {
                val categoryInfo = CategoryInfo(
                    AssetHelper.loadCategory(
                        context,
                        categoryId,
                        false,
                        getQuizStats || myProgress
                    )
                )
                // Only the ParentCategoryInfo wrapper is treated as the parent later; a
                // singleCategory entry stays a plain CategoryInfo.
                categoryInfos.add(
                    (if (addParentCategory) ParentCategoryInfo(categoryInfo)
                    else categoryInfo)
                )
            }
            categoryIdSets.forEach { categoryIds ->
                val subcategoryInfos = AssetHelper.loadCategories(
                    context,
                    categoryIds,
                    categoryId.toString(),
                    null,
                    getQuizStats || myProgress,
                    false,
                    false
                )
                categoryInfos.addAll(subcategoryInfos)
            }
            // Runs after every category, parent included, has been added.
            RateLimitHelper.checkRateLimit(
                context, navigationDestination, categoryInfos
            )
        }

        /**
         * Adds one category's stats into the category, the holder totals and, for subcategories,
         * the parent. Selections are built twice, purchased-only and all. States loaded through
         * them give the colour, correct and saved counts, and countItems gives item totals.
         * Unanswered is the item total minus the red, yellow and green states.
         */
        private fun loadCategoryInfoData(
            context: Context,
            categoryInfoHolder: CategoryInfoHolder,
            parentCategoryInfo: CategoryInfo?,
            categoryInfo: CategoryInfo
        ) {
            // The parent category itself is counted without its subcategories.
            val isSelf = categoryInfo === parentCategoryInfo
            val isSubcategory = !isSelf
            val subcategoryInfos =
                if (isSubcategory) categoryInfo.subcategoryInfos else arrayListOf()
            Debug.v(
                "subcategory (title: %s, size: %d)",
                categoryInfo.name, subcategoryInfos.size
            )
            if (getQuizStats) {
                // Count each subcategory, or the category itself if it has none.
                if (subcategoryInfos.isEmpty()) {
                    setQuizStatsForCategoryInfo(categoryInfoHolder, categoryInfo)
                } else {
                    subcategoryInfos.forEach {
                        setQuizStatsForCategoryInfo(categoryInfoHolder, it)
                    }
                }
            }
            // Query the subcategories in chunks to keep each IN() list short.
            val subcategoriesChunked = subcategoryInfos.chunked(70)

            // First, make sure we're only counting questions the user has purchased, not the entire
            // category info total. So we'll need a unique selection here per category info.
            val navigationDestination = navigationItemAsset.navigationDestination
            // Purchased counts always apply the purchase rule; the all-items selections pass false
            // instead.
            val selfPurchasingRequired = true
            // The first selection covers the category itself. Subcategory chunks follow, so 150
            // subcategories give chunks of 70, 70 and 10, or four selections in total.
            val purchasedSelections = arrayListOf(
                buildCategoryInfoSelection(
                    context,
                    categoryInfo,
                    null,
                    navigationDestination,
                    selfPurchasingRequired
                )
            )
            subcategoriesChunked.forEach {
                purchasedSelections.add(
                    buildCategoryInfoSelection(
                        context, null, it, navigationDestination, selfPurchasingRequired
                    )
                )
            }
            // Same shape as purchasedSelections but without the purchase filter, so every id is
            // included.
            val allSelections = arrayListOf(
                buildCategoryInfoSelection(
                    context,
                    categoryInfo,
                    null,
                    navigationDestination,
                    false
                )
            )
            subcategoriesChunked.forEach {
                allSelections.add(
                    buildCategoryInfoSelection(
                        context, null, it, navigationDestination, false
                    )
                )
            }
            // These stay 0 when no stats flag is set, and the unanswered counts then equal the raw
            // item counts.
            var incorrectTotal = 0
            var correctTotal = 0
            var redTotal = 0
            var yellowTotal = 0
            var greenTotal = 0
            var savedRedTotal = 0
            var savedYellowTotal = 0
            var savedGreenTotal = 0
            var savedTotalAll = 0
            var answeredPurchased = 0

            if (getFilterStats || myProgress || getQuizStats) {
                val allStats = StatsHolder()
                val allStates = arrayListOf<FlashcardState>()
                allSelections.forEach {
                   allStates.addAll(loadStates(context, it))
                }
                // Time is summed from every state, both into the holder and into this category.
                allStates.forEach { state ->
                    updateFilterStats(allStats, state)
                    categoryInfoHolder.allTime += state.timeInSeconds
                    categoryInfo.time += state.timeInSeconds
                }
                incorrectTotal = allStats.incorrect
                correctTotal = allStats.correct
                redTotal = allStats.red
                yellowTotal = allStats.yellow
                greenTotal = allStats.green
                savedTotalAll = allStats.saved
                savedRedTotal = allStats.savedRed
                savedYellowTotal = allStats.savedYellow
                savedGreenTotal = allStats.savedGreen
                // Holder totals get this category's share; the parent entry is also passed here,
                // so its own items count once.
                categoryInfoHolder.allIncorrectTotal += incorrectTotal
                categoryInfoHolder.allCorrectTotal += correctTotal
                categoryInfoHolder.allRedTotal += redTotal
                categoryInfoHolder.allYellowTotal += yellowTotal
                categoryInfoHolder.allGreenTotal += greenTotal
                categoryInfoHolder.allSavedTotal += savedTotalAll
                categoryInfo.incorrect += incorrectTotal
                categoryInfo.correct += correctTotal
                categoryInfo.red += redTotal
                categoryInfo.yellow += yellowTotal
                categoryInfo.green += greenTotal
                categoryInfo.saved += savedTotalAll
                categoryInfo.savedRed += savedRedTotal
                categoryInfo.savedYellow += savedYellowTotal
                categoryInfo.savedGreen += savedGreenTotal
                // Also, update the parent category.
                if (isSubcategory && parentCategoryInfo != null) {
                    // The parent also gets each subcategory's counts on top of its own.
                    parentCategoryInfo.incorrect += incorrectTotal
                    parentCategoryInfo.correct += correctTotal
                    parentCategoryInfo.red += redTotal
                    parentCategoryInfo.yellow += yellowTotal
                    parentCategoryInfo.green += greenTotal
                    parentCategoryInfo.saved += savedTotalAll
                    parentCategoryInfo.savedRed += savedRedTotal
                    parentCategoryInfo.savedYellow += savedYellowTotal
                    parentCategoryInfo.savedGreen += savedGreenTotal
                }

                // Answered counts for the purchased selections only.
                if (getFilterStats) {
                    // A second pass over purchased selections only, so answeredPurchased excludes
                    // states in unpurchased categories.
                    run {
                        val purchasedStats = StatsHolder()
                        val purchasedStates = arrayListOf<FlashcardState>()
                        purchasedSelections.forEach {
                            purchasedStates.addAll(loadStates(context, it))
                        }
                        purchasedStates.forEach { state ->
                            updateFilterStats(purchasedStats, state)
                        }
                        // Answered means any red, yellow or green status, not the correct or
                        // incorrect counts.
                        answeredPurchased =
                            purchasedStats.red + purchasedStats.yellow + purchasedStats.green
                    }
                }
            }
            var unansweredPurchased = 0
            purchasedSelections.forEach {
                unansweredPurchased += countItems(context, modelUri, it)
            }
            var unansweredTotalAll = 0
            allSelections.forEach {
                unansweredTotalAll += countItems(context, modelUri, it)
            }
            // Example: purchased selections count 80 items and 25 purchased states are coloured,
            // leaving 55. The all-items count of 120 minus 30 coloured states leaves 90.
            unansweredPurchased -= answeredPurchased
            unansweredTotalAll -= (redTotal + yellowTotal + greenTotal)
            // The holder gets only the all-items figure; unansweredPurchased lives on the
            // categories alone.
            categoryInfoHolder.allUnansweredTotal += unansweredTotalAll
            categoryInfo.unansweredPurchased += unansweredPurchased
            categoryInfo.unansweredTotal += unansweredTotalAll
            // Only a subcategory adds to its parent's totals.
            if (isSubcategory && parentCategoryInfo != null) {
                parentCategoryInfo.unansweredPurchased += unansweredPurchased
                parentCategoryInfo.unansweredTotal += unansweredTotalAll
            }
            // Only a single matching learning module is used; with none or several, the counted
            // values stay. unansweredTotal is replaced, not added to, while the holder and parent
            // keep the counted figures.
            if (NavigationDestination.isLearningModule(navigationDestination)) {
                // For learning modules, take the name and counts from the learning module itself.
                AssetHelper.loadLearningModuleAssets(
                    context, 0, intArrayOf(categoryInfo.id)
                ).singleOrNull()?.let { learningModule ->
                    categoryInfo.name = learningModule.title
                    categoryInfo.category_state_number = learningModule.viewedItems
                    categoryInfo.unansweredTotal = learningModule.totalItems
                }
            }
        }

        /**
         * For each category it loads subcategories recursively and takes the longest streak over
         * the category and its subcategories. It then sorts the list, finds the parent, and runs
         * loadCategoryInfoData on every entry, the parent included.
         */
        private fun loadData(context: Context, categoryInfoHolder: CategoryInfoHolder) {
            Debug.v()
            // Load category state data first.
            categoryInfoHolder.categoryInfoList.forEach {
                Debug.v("Loading category info: %s", it)
                it.longestStreak = it.category_state_longest_streak
                it.subcategoryInfos =
                    AssetHelper.loadCategorySubcategoriesRecursive(context, it, getQuizStats)
                // Now check the rate limit for the subcategories.
                val navigationDestination = navigationItemAsset.navigationDestination
                RateLimitHelper.checkRateLimit(context, navigationDestination, it.subcategoryInfos)
                // Check the longest streak for the subcategories and set it for the parent category.
                it.subcategoryInfos.forEach { subcategory ->
                    Debug.v(
                        "Adding subcategory (id: %d, name: %s)",
                        subcategory.id, subcategory.name
                    )
                    if (it.longestStreak < subcategory.category_state_longest_streak) {
                        it.longestStreak = subcategory.category_state_longest_streak
                    }
                }
                // When category state data exists, its longestStreak replaces the maximum just
                // taken from the subcategories.
                if (getQuizStats || myProgress) {
                    it.categoryState?.let { categoryState ->
                        it.category_state_status_id = categoryState.categoryStatusId
                        it.category_state_longest_streak = categoryState.longestStreak
                        it.category_state_number = categoryState.number
                        it.longestStreak = categoryState.longestStreak
                    }
                }
                // Also track the overall longest streak.
                if (categoryInfoHolder.allLongestStreak < it.longestStreak) {
                    categoryInfoHolder.allLongestStreak = it.longestStreak
                }
            }
            // Sorting happens before the counting pass, so entries are counted in displayed order.
            UiHelper.sortCategoryInfos(context, categoryInfoHolder.categoryInfoList, false)
            // Null when loadCategoryData added no ParentCategoryInfo; no parent totals are updated
            // then.
            val parentCategoryInfo = categoryInfoHolder.categoryInfoList.firstOrNull {
                it is ParentCategoryInfo
            }
            categoryInfoHolder.categoryInfoList.forEach {
                loadCategoryInfoData(context, categoryInfoHolder, parentCategoryInfo, it)
            }
        }

        /**
         * Runs one query per selection and builds a FlashcardState from each row. A blank
         * selection skips the query and gives an empty list.
         */
        private fun loadStates(
            context: Context, selection: String
        ): ArrayList<FlashcardState> {
            val states = arrayListOf<FlashcardState>()
            if (selection.isNotBlank()) {
                context.contentResolver.query(
                    stateUri,
                    FlashcardState.PROJECTION_BOOKMARKS,
                    selection,
                    null,
                    null
                )?.use { cursor ->
                    while (cursor.moveToNext()) {
                        states.add(FlashcardState(cursor))
                    }
                }
            }
            return states
        }

        /**
         * Every call adds one quiz; only those whose status id equals the completed status add to
         * quizCompleted.
         */
        private fun setQuizStatsForCategoryInfo(
            categoryInfoHolder: CategoryInfoHolder,
            categoryInfo: CategoryInfo
        ) {
            categoryInfoHolder.quizTotal++
            if (categoryInfo.category_state_status_id == categoryStatus.completed) {
                categoryInfoHolder.quizCompleted++
            }
        }

        /**
         * Loads the status lookups and sets the flags and modelUri for the destination, returning
         * an empty holder for the later steps to fill.
         */
        private fun setup(context: Context): CategoryInfoHolder {
            Debug.v()
            val categoryInfoHolder = CategoryInfoHolder()
            flashcardStatus = FlashcardStatus.getInstance(context)
            categoryStatus = CategoryStatus.getInstance(context)
            // Destinations not listed leave every flag false and modelUri on flashcards, so only
            // unanswered item counts are produced.
            when (navigationItemAsset.navigationDestination) {
                "progress_grouping" -> {
                    myProgress = true
                    getFilterStats = true
                }
                "progress" -> {
                    myProgress = true
                    getFilterStats = true
                }
                "quizzes",
                "quiz_categories",
                "scenario_categories" -> {
                    getQuizStats = true
                }
                "flashcard_categories",
                "flashcards",
                "term_categories",
                "terminology" -> {
                    getFilterStats = true
                }
                "internal_quiz_review" -> {
                    getQuizStats = true
                    singleCategory = true
                }
                "attachment_categories" -> {
                    // Counting switches to attachments, but stateUri still reads flashcard states.
                    modelUri = ProductAssociations.CONTENT_URI_TYPE_ATTACHMENTS
                }
                "learning_module_categories" -> {
                    modelUri = ProductAssociations.CONTENT_URI_TYPE_LEARNING_MODULES
                }
            }
            return categoryInfoHolder
        }

        /**
         * Example: a bookmarked state with the red status and correct true adds one each to saved,
         * red, savedRed and correct.
         */
        private fun updateFilterStats(
            stats: StatsHolder,
            state: FlashcardState
        ) {
            if (state.bookmarked) {
                stats.saved++
            }
            when {
                // Only the first matching colour branch counts; a status id matching none of the
                // three adds no colour.
                state.flashcardStatusId == flashcardStatus.red -> {
                    stats.red++
                    if (state.bookmarked) {
                        stats.savedRed++
                    }
                }
                state.flashcardStatusId == flashcardStatus.yellow -> {
                    stats.yellow++
                    if (state.bookmarked) {
                        stats.savedYellow++
                    }
                }
                state.flashcardStatusId == flashcardStatus.green -> {
                    stats.green++
                    if (state.bookmarked) {
                        stats.savedGreen++
                    }
                }
            }
            // Every answered state counts as either correct or incorrect; a question without an
            // answer (the row the join gives for it) counts as neither.
            when (state.correct) {
                true -> {
                    stats.correct++
                }
                false -> {
                    stats.incorrect++
                }
                null -> {}
            }
        }

        /**
         * The order is required: setup sets the flags and statuses that both loading steps read,
         * and loadData needs the list loadCategoryData fills.
         */
        override suspend fun getData(context: Context): CategoryInfoHolder {
            // Timing is only written to the debug log.
            val startTime = System.currentTimeMillis()
            val categoryInfoHolder = setup(context)
            loadCategoryData(context, categoryInfoHolder.categoryInfoList)
            Debug.v("Loading category time: %dms", System.currentTimeMillis() - startTime)
            loadData(context, categoryInfoHolder)
            Debug.v("Total loading time: %dms", System.currentTimeMillis() - startTime)
            return categoryInfoHolder
        }
    }

    companion object {
        /**
         * Bundle key for the parent category id, read from navigationItemAsset.extraBundle in
         * loadCategoryData.
         */
        const val EXTRA_CATEGORIES_CATEGORY_ID = "extra_categories_category_id"

        @JvmStatic
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                CategoriesViewModel(get(CREATIONS_EXTRA_REPOSITORY))
            }
        }

        /**
         * Anonymous key objects compare by identity, so only extras built by creationExtras carry
         * the repository.
         */
        private val CREATIONS_EXTRA_REPOSITORY = object : CreationExtras.Key<RepositoryImpl> {}

        /**
         * Wraps the repository in CreationExtras under the private key for use with Factory.
         */
        @JvmStatic
        fun creationExtras(repository: RepositoryImpl): CreationExtras {
            return MutableCreationExtras().apply {
                set(CREATIONS_EXTRA_REPOSITORY, repository)
            }
        }
    }
}
