package com.qualadex.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.qualadex.android.adapter.AttachmentsAdapter;
import com.qualadex.android.model.AppDashboardAsset;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * Loads the app's content and the user's data from the content database.
 */
public final class AssetHelper {

    /**
     * Categories the active user may open: free ones and those whose purchase order they hold an
     * active receipt for. The user's id and the time now bind.
     */
    private static final String CATEGORY_OWNED = "(categories.purchase_order_id=0 OR EXISTS (SELECT 1 FROM purchase_receipts "
            + "WHERE purchase_receipts.purchase_order_id=categories.purchase_order_id AND purchase_receipts.user_id=? AND "
            + PurchaseOrderHelper.RECEIPT_ACTIVE + "))";

    private AssetHelper() {
    }

    /**
     * Maps the cursor's current row. It must not move the cursor, since load advances it.
     */
    private interface Reader<T> {
        T read(Cursor cursor);
    }

    /**
     * Returns every row in cursor order, and an empty list when the query returns no cursor. The
     * cursor is closed even when the reader throws.
     */
    private static <T> ArrayList<T> load(ContentResolver resolver, Uri uri, String[] projection, String selection,
                                         String[] selectionArgs, String sortOrder, Reader<T> reader) {
        ArrayList<T> assets = new ArrayList<>();
        try (Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder)) {
            while (cursor != null && cursor.moveToNext()) {
                assets.add(reader.read(cursor));
            }
        }
        return assets;
    }

    /**
     * Reads every matching row and keeps the first, so a selection meant for one row should match
     * only one. Returns null when none match.
     */
    private static <T> T loadFirst(ContentResolver resolver, Uri uri, String selection, String[] selectionArgs,
                                   Reader<T> reader) {
        ArrayList<T> assets = load(resolver, uri, null, selection, selectionArgs, null, reader);
        return assets.isEmpty() ? null : assets.get(0);
    }

    /**
     * Makes one string per value with String.valueOf, in order. That order must follow the ? marks
     * of the query. For example, 7 becomes "7" and null becomes "null".
     */
    private static String[] args(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    /**
     * Builds the comma-separated marks of an IN list: 3 gives "?,?,?", and 0 gives no marks at
     * all.
     */
    private static String placeholders(int count) {
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < count; i++) {
            placeholders.append(i == 0 ? "?" : ",?");
        }
        return placeholders.toString();
    }

    /**
     * Reads the first column of the first row. Returns 0 when the query returns no cursor or no
     * row.
     */
    private static int count(ContentResolver resolver, Uri uri, String selection, String[] selectionArgs) {
        try (Cursor cursor = resolver.query(uri, new String[]{"count(*)"}, selection, selectionArgs, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    // Users and settings

    @Nullable
    public static UserAsset loadUser(Context context, int userId) {
        return loadFirst(context.getContentResolver(), DatabaseContract.Users.CONTENT_URI, "id=?", args(userId), UserAsset::new);
    }

    /**
     * Stores the user's row as it is now (replacing the stored one).
     */
    public static void saveUser(Context context, UserAsset userAsset) {
        context.getContentResolver().insert(DatabaseContract.Users.CONTENT_URI, userAsset.getContentValues());
    }

    /**
     * How many custom quizzes the active user has (deleted ones left out).
     */
    public static int loadUserQuizzesCount(Context context) {
        return count(context.getContentResolver(), DatabaseContract.UserQuiz.CONTENT_URI, "deleted=0", null);
    }

    /**
     * The product var's text, or the default when the server set none.
     */
    public static String loadProductVar(Context context, String key, String defaultValue) {
        // Only a missing row or a null value falls back to the default. Any stored text is
        // returned as it is.
        String value = loadFirst(context.getContentResolver(), DatabaseContract.ProductVars.CONTENT_URI, "name=?", args(key),
                cursor -> cursor.getString(cursor.getColumnIndex("value")));
        return value != null ? value : defaultValue;
    }

    /**
     * Returns true for "true" in any case or for "1". Any other stored value gives false, not the
     * default, which applies only when the var is unset.
     */
    public static boolean loadProductVar(Context context, String key, boolean defaultValue) {
        String value = loadProductVar(context, key, (String) null);
        return value != null ? Boolean.parseBoolean(value) || "1".equals(value) : defaultValue;
    }

    /**
     * An unset or unparsable value gives the default, while "1.5" gives 1.5f.
     */
    public static float loadProductVar(Context context, String key, float defaultValue) {
        String value = loadProductVar(context, key, (String) null);
        try {
            return value != null ? Float.parseFloat(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    // Dashboards

    /**
     * The home screen's widgets (those on no dashboard), in order.
     */
    public static ArrayList<DashboardWidgetAsset> loadDashboardWidgetAssets(Context context) {
        return loadDashboardWidgetAssets(context, 0);
    }

    public static ArrayList<DashboardWidgetAsset> loadDashboardWidgetAssets(Context context, int dashboardId) {
        return load(context.getContentResolver(), DatabaseContract.DashboardWidgets.CONTENT_URI, null, "dashboard_id=?",
                args(dashboardId), "sort_order, id", DashboardWidgetAsset::new);
    }

    /**
     * The widget id is passed twice. The first fills the subquery in the selection, and the second
     * fills the one in the sort order, which orders the decks by their place in the widget.
     */
    public static ArrayList<DeckAsset> loadDashboardWidgetsDecks(Context context, int dashboardWidgetId) {
        return load(context.getContentResolver(), DatabaseContract.Decks.CONTENT_URI, null,
                "id IN (SELECT deck_id FROM dashboard_widgets_decks WHERE dashboard_widget_id=?)",
                args(dashboardWidgetId, dashboardWidgetId),
                "(SELECT sort_order FROM dashboard_widgets_decks WHERE dashboard_widget_id=? AND deck_id=decks.id)", DeckAsset::new);
    }

    /**
     * The deck's cards in order, each with the asset it points at (when stored).
     */
    public static ArrayList<CardAsset> loadCardAssets(Context context, int deckId) {
        // Each card costs one more query to attach its asset.
        ArrayList<CardAsset> cards = load(context.getContentResolver(), DatabaseContract.Cards.CONTENT_URI, null, "deck_id=?",
                args(deckId), "sort_order, id", CardAsset::new);
        for (CardAsset card : cards) {
            card.setAsset(loadCardAsset(context, card));
        }
        return cards;
    }

    private static BaseAsset loadCardAsset(Context context, CardAsset card) {
        ContentResolver resolver = context.getContentResolver();
        String[] id = args(card.getAssetId());
        // A switch on a null String throws, so a missing type is replaced to fall through to
        // default. Unknown types leave the card without an asset.
        String type = card.getAssetType() == null ? "" : card.getAssetType();
        switch (type) {
            case "Topic":
                return loadFirst(resolver, DatabaseContract.Topics.CONTENT_URI, "id=?", id, TopicAsset::new);
            case "Deck":
                return loadFirst(resolver, DatabaseContract.Decks.CONTENT_URI, "id=?", id, DeckAsset::new);
            case "Attachment":
                return loadAttachment(context, card.getAssetId());
            case "LearningModule":
                return loadLearningModuleAsset(resolver, card.getAssetId());
            case "Grouping":
                return loadGrouping(context, card.getAssetId());
            default:
                return null;
        }
    }

    // Content

    @Nullable
    public static AttachmentAsset loadAttachment(Context context, int attachmentId) {
        return loadFirst(context.getContentResolver(), DatabaseContract.Attachments.CONTENT_URI, "id=?", args(attachmentId),
                AttachmentAsset::new);
    }

    @Nullable
    public static GroupingAsset loadGrouping(Context context, int groupingId) {
        return loadFirst(context.getContentResolver(), DatabaseContract.Groupings.CONTENT_URI, "id=?", args(groupingId),
                GroupingAsset::new);
    }

    /**
     * The tabs of an asset tray: the groupings under the tray's grouping.
     */
    public static ArrayList<GroupingAsset> loadAssetTrayTabs(Context context, int groupingId) {
        return load(context.getContentResolver(), DatabaseContract.Groupings.CONTENT_URI, null, "parent_id=?",
                args(groupingId), "id", GroupingAsset::new);
    }

    public static ArrayList<TopicAsset> loadTopicsForGroupingId(Context context, int groupingId) {
        return load(context.getContentResolver(), DatabaseContract.Topics.CONTENT_URI, null, "grouping_id=?",
                args(groupingId), "id", TopicAsset::new);
    }

    @Nullable
    public static TopicAsset loadTopicAsset(Context context, int topicId) {
        return loadFirst(context.getContentResolver(), DatabaseContract.Topics.CONTENT_URI, "id=?", args(topicId),
                TopicAsset::new);
    }

    /**
     * Puts flashcards.* first, then the state columns. The array is one longer than the state
     * projection to hold that leading entry.
     */
    private static final String[] FLASHCARD_WITH_STATE_PROJECTION = new String[FlashcardState.PROJECTION_BOOKMARKS.length + 1];

    static {
        FLASHCARD_WITH_STATE_PROJECTION[0] = "flashcards.*";
        System.arraycopy(FlashcardState.PROJECTION_BOOKMARKS, 0, FLASHCARD_WITH_STATE_PROJECTION, 1,
                FlashcardState.PROJECTION_BOOKMARKS.length);
    }

    /**
     * A flashcard as it stands in a published category (any category when categoryId is 0), with
     * the active user's answer state there; null when no such flashcard passes the filters.
     */
    @Nullable
    public static FlashcardAsset loadFlashcard(Context context, int flashcardId, int categoryId, boolean bookmarkedOnly,
                                               boolean answeredOnly, boolean unansweredOnly, boolean incorrectOnly) {
        // The filters are joined with AND, so answeredOnly or incorrectOnly together with
        // unansweredOnly matches nothing.
        String selection = "flashcards.id=?" + (categoryId == 0 ? "" : " AND product_associations.category_id=?")
                + (bookmarkedOnly ? " AND flashcard_states.bookmarked=1" : "")
                + (answeredOnly ? " AND flashcard_states.correct IS NOT NULL" : "")
                + (unansweredOnly ? " AND flashcard_states.correct IS NULL" : "")
                + (incorrectOnly ? " AND flashcard_states.correct=0" : "");
        // The number of args follows the placeholders: the category id is passed only when it is
        // filtered on.
        String[] selectionArgs = categoryId == 0 ? args(flashcardId) : args(flashcardId, categoryId);
        // A flashcard may be associated more than once. LIMIT 1, appended to the sort order, keeps
        // the first association by its order.
        ArrayList<FlashcardAsset> flashcards = loadFlashcards(context, DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS,
                selection, selectionArgs, "product_associations.sort_order LIMIT 1");
        return flashcards.isEmpty() ? null : flashcards.get(0);
    }

    /**
     * The flashcards of a published category in their order, each with the active user's answer
     * there.
     */
    public static ArrayList<FlashcardAsset> loadCategoryFlashcards(Context context, int categoryId) {
        ArrayList<FlashcardAsset> flashcards = loadFlashcards(context, DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS,
                "product_associations.category_id=?", args(categoryId), "product_associations.sort_order");
        for (FlashcardAsset flashcard : flashcards) {
            // Tags each flashcard with this category, so a later saveFlashcardState keys the
            // answer to it.
            flashcard.setCategoryId(categoryId);
        }
        return flashcards;
    }

    /**
     * A question of the day, with the active user's answer outside any category or lesson.
     */
    @Nullable
    public static FlashcardAsset loadQuestionOfTheDayFlashcard(Context context, int flashcardId) {
        ArrayList<FlashcardAsset> flashcards = loadFlashcards(context, DatabaseContract.QuestionOfTheDays.CONTENT_URI_FLASHCARDS,
                "flashcards.id=?", args(flashcardId), null);
        return flashcards.isEmpty() ? null : flashcards.get(0);
    }

    private static ArrayList<FlashcardAsset> loadFlashcards(Context context, Uri uri, String selection, String[] selectionArgs,
                                                            String sortOrder) {
        return load(context.getContentResolver(), uri, FLASHCARD_WITH_STATE_PROJECTION, selection, selectionArgs, sortOrder,
                cursor -> {
                    FlashcardAsset flashcard = new FlashcardAsset(cursor);
                    // A null flashcard_id marks a row with no joined state, and such a flashcard
                    // gets no state.
                    if (!cursor.isNull(cursor.getColumnIndex("flashcard_id"))) {
                        flashcard.setFlashcardState(new FlashcardState(cursor));
                    }
                    return flashcard;
                });
    }

    /**
     * Stores the active user's answer to a flashcard where it is studied (its category or lesson,
     * or neither) and returns the stored state. A first answer adds the row; a later one replaces its
     * answer, time and date and keeps the bookmark. The colour is red for a wrong answer, yellow for a
     * right one after a wrong one, and green for any other right one.
     */
    public static FlashcardState saveFlashcardState(Context context, FlashcardAsset flashcard, boolean correct,
                                                    int timeInSeconds) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = DatabaseContract.FlashcardStates.CONTENT_URI;
        String selection = "flashcard_id=? AND category_id=? AND lesson_id=?";
        String[] selectionArgs = args(flashcard.getId(), flashcard.getCategoryId(), flashcard.getLessonId());
        // Read before writing: the earlier answer decides yellow, and whether a row exists decides
        // insert or update.
        FlashcardState previous = loadFirst(resolver, uri, selection, selectionArgs, FlashcardState::new);
        FlashcardStatus status = FlashcardStatus.getInstance(context);
        ContentValues values = new ContentValues();
        values.put("correct", correct);
        values.put("time_in_seconds", timeInSeconds);
        // Boolean.FALSE.equals also covers a row with no answer yet (correct is null). A right
        // answer on such a row is green.
        values.put("flashcard_status_id", !correct ? status.red
                : previous != null && Boolean.FALSE.equals(previous.getCorrect()) ? status.yellow : status.green);
        // Set on every answer, so it always holds the time of the latest one. The streak and the
        // daily counts order and group by it.
        values.put("mobile_created_at", System.currentTimeMillis());
        if (previous == null) {
            // Key columns are written only on insert. An update finds the row through the
            // selection and leaves the bookmark as it was.
            values.put("user_id", UserHelper.getActiveUser(context));
            values.put("flashcard_id", flashcard.getId());
            values.put("category_id", flashcard.getCategoryId());
            values.put("lesson_id", flashcard.getLessonId());
            resolver.insert(uri, values);
        } else {
            resolver.update(uri, values, selection, selectionArgs);
        }
        // Streaks are kept per category, so an answer outside one leaves them unchanged.
        if (flashcard.getCategoryId() != 0) {
            updateLongestStreak(context, flashcard.getCategoryId());
        }
        // Read back so the caller gets the row as stored, bookmark included.
        return loadFirst(resolver, uri, selection, selectionArgs, FlashcardState::new);
    }

    /**
     * Raises the user's longest streak in a category to the current run: their latest answers there
     * that were right, back to the last wrong one.
     */
    private static void updateLongestStreak(Context context, int categoryId) {
        ContentResolver resolver = context.getContentResolver();
        int run = 0;
        // Newest first. Counting stops at the first value that is not 1, so a wrong or unanswered
        // row ends the run. For example, right, right, wrong, right from newest gives 2.
        try (Cursor cursor = resolver.query(DatabaseContract.FlashcardStates.CONTENT_URI, new String[]{"correct"}, "category_id=?",
                args(categoryId), "mobile_created_at DESC")) {
            while (cursor != null && cursor.moveToNext() && cursor.getInt(0) == 1) {
                run++;
            }
        }
        Uri uri = DatabaseContract.CategoryStates.CONTENT_URI;
        CategoryState state = loadFirst(resolver, uri, "category_id=?", args(categoryId), CategoryState::new);
        ContentValues values = new ContentValues();
        values.put("longest_streak", run);
        // The first state row is written even for a run of 0. After that the stored value only
        // rises and never falls.
        if (state == null) {
            values.put("user_id", UserHelper.getActiveUser(context));
            values.put("category_id", categoryId);
            resolver.insert(uri, values);
        } else if (run > state.getLongestStreak()) {
            resolver.update(uri, values, "category_id=?", args(categoryId));
        }
    }

    /**
     * The card with the given id, null when it is not stored.
     */
    @Nullable
    public static CardAsset loadCard(Context context, int cardId) {
        return loadFirst(context.getContentResolver(), DatabaseContract.Cards.CONTENT_URI, "id=?", args(cardId), CardAsset::new);
    }

    /**
     * The learning modules of the given categories (limit 0: all of them), each counting its
     * viewed and total items.
     */
    public static ArrayList<LearningModuleAsset> loadLearningModuleAssets(Context context, int limit, int[] categoryIds) {
        // The IN marks and the args come from the same array, so their counts always match.
        String[] selectionArgs = new String[categoryIds.length];
        for (int i = 0; i < categoryIds.length; i++) {
            selectionArgs[i] = String.valueOf(categoryIds[i]);
        }
        // DISTINCT merges a module associated with several of the categories into one row.
        return load(context.getContentResolver(), DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_LEARNING_MODULES,
                new String[]{"DISTINCT learning_modules.*"},
                "product_associations.category_id IN (" + placeholders(categoryIds.length) + ")", selectionArgs,
                "learning_modules.id" + (limit > 0 ? " LIMIT " + limit : ""), LearningModuleAsset::new);
    }

    @Nullable
    public static LearningModuleAsset loadLearningModuleAsset(ContentResolver resolver, int learningModuleId) {
        return loadFirst(resolver, DatabaseContract.LearningModules.CONTENT_URI, "id=?", args(learningModuleId),
                LearningModuleAsset::new);
    }

    // Categories

    /**
     * Each category with whether the active user owns it (column purchased); the user's id and the
     * time now bind first.
     */
    private static final String[] CATEGORY_PROJECTION = {"categories.*",
            "CASE WHEN " + CATEGORY_OWNED + " THEN 1 ELSE 0 END AS purchased"};

    private static ArrayList<CategoryAsset> loadCategoryAssets(Context context, String selection, String[] selectionArgs,
                                                               @Nullable String sortOrder, boolean withState) {
        // The user id and the time go first because the ownership placeholders in
        // CATEGORY_PROJECTION come before the selection's in the statement. The caller's args
        // follow them.
        String[] allArgs = new String[selectionArgs.length + 2];
        allArgs[0] = String.valueOf(UserHelper.getActiveUser(context));
        allArgs[1] = String.valueOf(System.currentTimeMillis());
        System.arraycopy(selectionArgs, 0, allArgs, 2, selectionArgs.length);
        ArrayList<CategoryAsset> categories = load(context.getContentResolver(), DatabaseContract.Categories.CONTENT_URI,
                CATEGORY_PROJECTION, selection, allArgs, sortOrder == null ? "sort_order, id" : sortOrder, CategoryAsset::new);
        if (withState) {
            // Each category costs one more query for its state.
            for (CategoryAsset category : categories) {
                category.setCategoryState(loadFirst(context.getContentResolver(), DatabaseContract.CategoryStates.CONTENT_URI,
                        "category_id=?", args(category.getId()), CategoryState::new));
            }
        }
        return categories;
    }

    private static String published(boolean includeUnpublished) {
        // Starts with a space and AND so it can be appended to any selection.
        return includeUnpublished ? "" : " AND published=1";
    }

    /**
     * One category (published only, unless asked), optionally with the active user's state in it.
     */
    @Nullable
    public static CategoryAsset loadCategory(Context context, int categoryId, boolean includeUnpublished, boolean withState) {
        // The id fills the selection's placeholder, after the user id and time that
        // loadCategoryAssets puts first.
        ArrayList<CategoryAsset> categories = loadCategoryAssets(context, "id=?" + published(includeUnpublished),
                args(categoryId), null, withState);
        return categories.isEmpty() ? null : categories.get(0);
    }

    /**
     * The categories of the given category types under a parent (0: the top level), in order.
     *
     * @param sortOrder an order of its own, or null for the categories' sort order
     * @param purchasedOnly leaves out the categories the active user does not own
     */
    public static ArrayList<CategoryInfo> loadCategories(Context context, HashSet<Integer> categoryTypeIds, String parentId,
                                                         @Nullable String sortOrder, boolean withState,
                                                         boolean includeUnpublished, boolean purchasedOnly) {
        // Type ids go first, then the parent, in the order of the placeholders. The order in which
        // the set is walked does not matter inside IN.
        ArrayList<String> selectionArgs = new ArrayList<>();
        for (Integer categoryTypeId : categoryTypeIds) {
            selectionArgs.add(String.valueOf(categoryTypeId));
        }
        selectionArgs.add(parentId);
        ArrayList<CategoryInfo> categoryInfos = new ArrayList<>();
        for (CategoryAsset category : loadCategoryAssets(context,
                "category_type_id IN (" + placeholders(categoryTypeIds.size()) + ") AND parent_id=?"
                        + published(includeUnpublished), selectionArgs.toArray(new String[0]), sortOrder, withState)) {
            // Ownership is filtered here, after the query, from the purchased column.
            if (!purchasedOnly || category.isPurchased()) {
                categoryInfos.add(new CategoryInfo(category));
            }
        }
        return categoryInfos;
    }

    /**
     * Every published category below the category, at any depth (each parent before its children).
     */
    public static ArrayList<CategoryInfo> loadCategorySubcategoriesRecursive(Context context, CategoryInfo categoryInfo,
                                                                            boolean withState) {
        ArrayList<CategoryInfo> subcategoryInfos = new ArrayList<>();
        // Depth-first: each child is followed by all its descendants before the next sibling.
        for (CategoryAsset category : loadCategoryAssets(context, "parent_id=? AND published=1", args(categoryInfo.id),
                null, withState)) {
            CategoryInfo subcategoryInfo = new CategoryInfo(category);
            subcategoryInfos.add(subcategoryInfo);
            subcategoryInfos.addAll(loadCategorySubcategoriesRecursive(context, subcategoryInfo, withState));
        }
        return subcategoryInfos;
    }

    /**
     * The category types of a grouping (a progress grouping shows one row per type).
     */
    public static ArrayList<CategoryTypeAsset> loadGroupingCategoryTypeAssets(Context context, int groupingId) {
        return load(context.getContentResolver(), DatabaseContract.CategoryTypes.CONTENT_URI, null, "grouping_id=?",
                args(groupingId), "id", CategoryTypeAsset::new);
    }

    // Navigation

    public static ArrayList<NavigationItemAsset> loadNavigationItemsByGroupId(Context context, int navigationGroupId,
                                                                             @Nullable String navigationDestination) {
        String selection = "navigation_group_id=?";
        String[] selectionArgs = args(navigationGroupId);
        // The args are rebuilt to match the added placeholder.
        if (navigationDestination != null) {
            selection += " AND navigation_destination=?";
            selectionArgs = args(navigationGroupId, navigationDestination);
        }
        return load(context.getContentResolver(), DatabaseContract.NavigationItems.CONTENT_URI, null, selection,
                selectionArgs, "sort_order, id", NavigationItemAsset::new);
    }

    /**
     * The navigation items that open any of the given destinations, in order.
     */
    public static ArrayList<NavigationItemAsset> loadNavigationItems(Context context, String... navigationDestinations) {
        // The destinations serve directly as args, one for each placeholder.
        return load(context.getContentResolver(), DatabaseContract.NavigationItems.CONTENT_URI, null,
                "navigation_destination IN (" + placeholders(navigationDestinations.length) + ")", navigationDestinations,
                "sort_order, id", NavigationItemAsset::new);
    }

    /**
     * The group's items, each with how much of its content the active user owns
     * ({@link #setNavItemCounts}).
     */
    public static ArrayList<NavigationItemAsset> loadNavigationItemsByGroupIdWithOwnership(Context context, int navigationGroupId,
                                                                                          @Nullable String navigationDestination) {
        ArrayList<NavigationItemAsset> items = loadNavigationItemsByGroupId(context, navigationGroupId, navigationDestination);
        for (NavigationItemAsset item : items) {
            setNavItemCounts(context, item);
        }
        return items;
    }

    /**
     * Counts the content behind a navigation item (the assets of its kind in the categories of the
     * item's category type) and how much of it the active user owns.
     */
    public static void setNavItemCounts(Context context, NavigationItemAsset navigationItemAsset) {
        String destination = navigationItemAsset.getNavigationDestination();
        Uri uri;
        if (NavigationDestination.isAttachment(destination)) {
            uri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_ATTACHMENTS;
        } else if (NavigationDestination.isLearningModule(destination)) {
            uri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_LEARNING_MODULES;
        } else if (NavigationDestination.isPlainPracticeQuestion(destination) || NavigationDestination.isTerminology(destination)) {
            uri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS;
        } else {
            // Any destination not matched above counts topics.
            uri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_TOPICS;
        }
        ContentResolver resolver = context.getContentResolver();
        // The item's resource id serves as the category type id.
        String categoryType = String.valueOf(navigationItemAsset.getResourceId());
        navigationItemAsset.setTotalAssetsCount(count(resolver, uri, "categories.category_type_id=?", new String[]{categoryType}));
        // Args in placeholder order: the type, then the user id and time that CATEGORY_OWNED
        // binds.
        navigationItemAsset.setPurchasedAssetsCount(count(resolver, uri, "categories.category_type_id=? AND " + CATEGORY_OWNED,
                new String[]{categoryType, String.valueOf(UserHelper.getActiveUser(context)), String.valueOf(System.currentTimeMillis())}));
    }

    // Purchases

    /**
     * The purchase orders of a type that the upgrade screen offers, in order.
     */
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersUpgradeScreen(ContentResolver resolver, String purchaseOrderType) {
        return load(resolver, DatabaseContract.PurchaseOrders.CONTENT_URI, null,
                "purchase_order_type=? AND show_on_upgrade_screen=1", args(purchaseOrderType), "sort_order, id",
                PurchaseOrderAsset::new);
    }

    public static ArrayList<PurchaseOrderAsset> loadAllPurchaseOrders(ContentResolver resolver, String purchaseOrderType) {
        return load(resolver, DatabaseContract.PurchaseOrders.CONTENT_URI, null, "purchase_order_type=?",
                args(purchaseOrderType), "sort_order, id", PurchaseOrderAsset::new);
    }

    /**
     * The subscription tiers the upgrade screen offers.
     */
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersForTieredSubscription(Context context) {
        return loadPurchaseOrdersUpgradeScreen(context.getContentResolver(), "Subscription");
    }

    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrder(ContentResolver resolver, int purchaseOrderId) {
        return loadFirst(resolver, DatabaseContract.PurchaseOrders.CONTENT_URI, "id=?", args(purchaseOrderId),
                PurchaseOrderAsset::new);
    }

    /**
     * The active user's receipt for a purchase order, the latest expiring first; with activeOnly,
     * only a started (realized) one that has not expired.
     */
    @Nullable
    public static PurchaseReceiptAsset loadPurchaseReceiptCatalog(Context context, int purchaseOrderId, boolean activeOnly) {
        // Without activeOnly, expired and unstarted receipts count too.
        String selection = "purchase_order_id=?" + (activeOnly ? " AND " + PurchaseOrderHelper.RECEIPT_ACTIVE : "");
        // The time now binds RECEIPT_ACTIVE, after the order id.
        String[] selectionArgs = activeOnly ? args(purchaseOrderId, System.currentTimeMillis()) : args(purchaseOrderId);
        ArrayList<PurchaseReceiptAsset> receipts = load(context.getContentResolver(),
                DatabaseContract.PurchaseReceipts.CONTENT_URI, null, selection, selectionArgs, "expires_at DESC",
                PurchaseReceiptAsset::new);
        return receipts.isEmpty() ? null : receipts.get(0);
    }

    /**
     * What the search finds: the decks, topics and flashcards (of published categories the user may
     * open) whose title, text or question holds the query, ignoring case; nothing for an empty query.
     */
    public static ArrayList<BaseAsset> search(Context context, String query) {
        ArrayList<BaseAsset> results = new ArrayList<>();
        // Trimmed so a blank query returns nothing and surrounding spaces do not narrow the match.
        String text = query.trim();
        if (text.isEmpty()) {
            return results;
        }
        // The query is bound as an arg, so its quotes need no escaping. Any % or _ in it still
        // acts as a LIKE wildcard.
        String contains = " LIKE '%' || ? || '%'";
        ContentResolver resolver = context.getContentResolver();
        results.addAll(load(resolver, DatabaseContract.Decks.CONTENT_URI, null, "title" + contains + " OR description" + contains,
                args(text, text), "title", DeckAsset::new));
        results.addAll(load(resolver, DatabaseContract.Topics.CONTENT_URI, null,
                "title" + contains + " OR description" + contains + " OR content" + contains, args(text, text, text), "title",
                TopicAsset::new));
        // Only flashcards are limited to categories the user owns; decks and topics are not
        // filtered. DISTINCT lists a flashcard in several categories once. Args follow the order
        // of the placeholders.
        results.addAll(load(resolver, DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS,
                new String[]{"DISTINCT flashcards.*"}, "flashcards.question" + contains + " AND " + CATEGORY_OWNED,
                args(text, UserHelper.getActiveUser(context), System.currentTimeMillis()), "flashcards.id", FlashcardAsset::new));
        return results;
    }

    /**
     * The supported attachments of a category type's categories (of one of them, when categoryId is
     * not 0), each once, in the categories' order: whether the active user owns it (through any of
     * its categories) and the purchase order that sells it.
     */
    public static ArrayList<AttachmentsAdapter.AttachmentHolder> loadAttachmentHolders(Context context, int categoryTypeId,
                                                                                     int categoryId) {
        // Keyed by attachment id in insertion order, so an attachment in several categories gets
        // one holder, placed where it first appears.
        LinkedHashMap<Integer, AttachmentsAdapter.AttachmentHolder> holders = new LinkedHashMap<>();
        try (Cursor cursor = context.getContentResolver().query(DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_ATTACHMENTS,
                new String[]{"attachments.*", "categories.purchase_order_id", "CASE WHEN " + CATEGORY_OWNED + " THEN 1 ELSE 0 END"},
                (categoryId == 0 ? "categories.category_type_id=?" : "categories.id=?") + " AND "
                        + MediaHelper.getCategoriesSupportedAttachmentsQuerySelection(),
                args(UserHelper.getActiveUser(context), System.currentTimeMillis(), categoryId == 0 ? categoryTypeId : categoryId),
                "categories.sort_order, product_associations.sort_order")) {
            while (cursor != null && cursor.moveToNext()) {
                AttachmentAsset attachmentAsset = new AttachmentAsset(cursor);
                AttachmentsAdapter.AttachmentHolder holder = holders.get(attachmentAsset.getId());
                if (holder == null) {
                    holder = new AttachmentsAdapter.AttachmentHolder();
                    holder.attachmentAsset = attachmentAsset;
                    holders.put(attachmentAsset.getId(), holder);
                }
                // Columns are read by position from the end, so the projection must keep
                // purchase_order_id and the ownership flag last. Owning the attachment through any
                // of its categories marks it owned.
                holder.owned |= cursor.getInt(cursor.getColumnCount() - 1) == 1;
                // Uses the first row whose purchase order is stored. Later rows are tried while it
                // stays null.
                if (holder.purchaseOrderAsset == null) {
                    holder.purchaseOrderAsset = loadPurchaseOrder(context.getContentResolver(), cursor.getInt(cursor.getColumnCount() - 2));
                }
            }
        }
        return new ArrayList<>(holders.values());
    }

    // Catalog

    /**
     * Catalog pages whose purchase order the user holds no receipt for.
     */
    private static final String CATALOG_PAGE_NOT_PURCHASED = "NOT EXISTS (SELECT 1 FROM purchase_receipts "
            + "WHERE purchase_receipts.purchase_order_id=catalog_pages.purchase_order_id AND purchase_receipts.user_id=?)";

    @Nullable
    public static CatalogPageAsset loadCatalogPageAssetByPurchaseOrder(Context context, int purchaseOrderId) {
        return loadFirst(context.getContentResolver(), DatabaseContract.CatalogPages.CONTENT_URI, "purchase_order_id=?",
                args(purchaseOrderId), CatalogPageAsset::new);
    }

    /**
     * The catalog's recommended pages for what the user has not bought yet.
     */
    public static ArrayList<CatalogPageAsset> loadCatalogPageRecommendedAssets(Context context, int catalogId, int userId) {
        // Any receipt, active or expired, counts as bought here, unlike CATEGORY_OWNED.
        return load(context.getContentResolver(), DatabaseContract.CatalogPages.CONTENT_URI, null,
                "catalog_id=? AND recommended=1 AND " + CATALOG_PAGE_NOT_PURCHASED, args(catalogId, userId), "id",
                CatalogPageAsset::new);
    }

    /**
     * A catalog page; with unpurchasedOnly, null when the user already bought it.
     */
    @Nullable
    public static CatalogPageAsset loadCatalogPageAsset(Context context, int catalogPageId, int userId, boolean unpurchasedOnly) {
        String selection = "id=?" + (unpurchasedOnly ? " AND " + CATALOG_PAGE_NOT_PURCHASED : "");
        return loadFirst(context.getContentResolver(), DatabaseContract.CatalogPages.CONTENT_URI, selection,
                unpurchasedOnly ? args(catalogPageId, userId) : args(catalogPageId), CatalogPageAsset::new);
    }

    /**
     * The dashboard that a catalog page's purchase order opens (its first app dashboard), if any.
     */
    @Nullable
    public static BaseAsset loadCatalogAppDashboardAsset(Context context, int catalogPageId) {
        PurchaseOrderAsset purchaseOrder = loadFirst(context.getContentResolver(), DatabaseContract.PurchaseOrders.CONTENT_URI,
                "id=(SELECT purchase_order_id FROM catalog_pages WHERE id=?)", args(catalogPageId), PurchaseOrderAsset::new);
        // Only the first dashboard of the purchase order is used.
        if (purchaseOrder == null || purchaseOrder.getAppDashboardIds().length == 0) {
            return null;
        }
        return new AppDashboardAsset(purchaseOrder.getAppDashboardIds()[0]);
    }

    // Progress

    /**
     * How many questions the active user answered on each day (key yyyy-MM-dd, local time).
     *
     * @param selection a further condition on flashcard_states, or null
     */
    public static HashMap<String, Integer> loadQuestionsAnsweredCounts(ContentResolver resolver, @Nullable String selection) {
        // The caller's condition is put in parentheses, so an OR inside it cannot escape the AND
        // with the answered check.
        String where = "correct IS NOT NULL" + (selection == null ? "" : " AND (" + selection + ")");
        HashMap<String, Integer> counts = new HashMap<>();
        // Each state row counts once, on the day of its latest answer, since answering again
        // overwrites mobile_created_at.
        for (Long answeredAt : load(resolver, DatabaseContract.FlashcardStates.CONTENT_URI, new String[]{"mobile_created_at"},
                where, null, null, cursor -> cursor.getLong(0))) {
            String day = QuestionsAnsweredCountState.getFormattedDate(answeredAt);
            Integer count = counts.get(day);
            counts.put(day, count == null ? 1 : count + 1);
        }
        return counts;
    }

    /**
     * The active user's longest streak of correct answers, in one category or over all of them.
     */
    public static int getLongestStreak(Context context, @Nullable Integer categoryId) {
        // Without a category, the maximum is taken over all category state rows.
        String selection = categoryId == null ? null : "category_id=?";
        String[] selectionArgs = categoryId == null ? null : args(categoryId);
        try (Cursor cursor = context.getContentResolver().query(DatabaseContract.CategoryStates.CONTENT_URI,
                new String[]{"MAX(longest_streak)"}, selection, selectionArgs, null)) {
            // Returns 0 when the query returns no cursor or no row.
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
