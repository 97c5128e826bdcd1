/*
 * Builds the content URIs that callers pass to DatabaseProvider, all under one authority. Each
 * nested class holds a table's URI made by table(name). The few builders append a row id or a
 * keyword, which the provider's target method matches to pick a plain table, one row or a join.
 * The path shapes here and the cases in target must stay in step, since the provider throws for
 * any path it does not match.
 */
package com.qualadex.android.provider;

import android.net.Uri;

/**
 * The content database's URIs. content://AUTHORITY/table lists a table and .../table/id one row;
 * the other paths below are joins that the provider builds.
 */
public final class DatabaseContract {

    /**
     * Must match the authority the provider is registered under, or the content resolver finds no
     * provider for these URIs.
     */
    public static final String CONTENT_AUTHORITY = "com.qualadex.dentalmastery.provider.DatabaseProvider";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    private DatabaseContract() {
    }

    /**
     * Every table URI is exactly one segment below the base. The provider reads that segment as
     * the table name and checks it against the names in its schema.
     */
    private static Uri table(String name) {
        return BASE_CONTENT_URI.buildUpon().appendPath(name).build();
    }

    public static final class Lessons {
        public static final Uri CONTENT_URI = table("lessons");

        /**
         * An all-digit lessonId gives a one-row URI. Any other two-segment lessons path is
         * rejected by the provider as unknown.
         */
        public static Uri buildLessonUri(String lessonId) {
            return CONTENT_URI.buildUpon().appendPath(lessonId).build();
        }

        /**
         * The lesson's visible flashcards (through its product associations) with the active user's
         * answers in the lesson.
         */
        public static Uri buildLessonFlashcardsUri(String lessonId) {
            // Gives lessons/id/flashcards. The provider filters by the id as the lesson and joins
            // the active user's states saved for that lesson outside any category.
            return buildLessonUri(lessonId).buildUpon().appendPath("flashcards").build();
        }
    }

    public static final class LessonsProductAssociations {
        public static final Uri CONTENT_URI = table("lessons_product_associations");

        /**
         * The association rows of one lesson.
         */
        public static Uri buildLessonUri(String lessonId) {
            // The keyword lesson before the id makes the path three segments long, so it is not
            // taken for a row id. The provider filters lesson_id by the last segment.
            return CONTENT_URI.buildUpon().appendPath("lesson").appendPath(lessonId).build();
        }
    }

    /**
     * Which assets (by type) a category holds; only visible associations in published categories
     * count. The typed URIs join the assets, and the flashcard one the active user's answers in that
     * category.
     */
    public static final class ProductAssociations {
        public static final Uri CONTENT_URI = table("product_associations");
        /**
         * Each typed URI has two segments with a non-numeric second one, which the provider maps
         * to a join on that asset type. The provider rejects any other word after
         * product_associations.
         */
        public static final Uri CONTENT_URI_TYPE_FLASHCARDS = CONTENT_URI.buildUpon().appendPath("flashcards").build();
        public static final Uri CONTENT_URI_TYPE_TOPICS = CONTENT_URI.buildUpon().appendPath("topics").build();
        public static final Uri CONTENT_URI_TYPE_ATTACHMENTS = CONTENT_URI.buildUpon().appendPath("attachments").build();
        public static final Uri CONTENT_URI_TYPE_LEARNING_MODULES = CONTENT_URI.buildUpon().appendPath("learning_modules").build();
    }

    public static final class Categories {
        public static final Uri CONTENT_URI = table("categories");
    }

    public static final class CategoryStates {
        public static final Uri CONTENT_URI = table("category_states");
    }

    public static final class CategoryTypes {
        public static final Uri CONTENT_URI = table("category_types");
    }

    public static final class Flashcards {
        public static final Uri CONTENT_URI = table("flashcards");
    }

    public static final class FlashcardStates {
        /**
         * flashcard_states is a user table, so a whole-table read, update or delete touches only
         * the active or overriding user's answers.
         */
        public static final Uri CONTENT_URI = table("flashcard_states");
    }

    public static final class QuestionOfTheDays {
        /**
         * Plain rows of the table are not user-filtered; only the flashcards join below adds the
         * user.
         */
        public static final Uri CONTENT_URI = table("question_of_the_days");

        /**
         * Each day's flashcard with the active user's answer outside categories and lessons.
         */
        public static final Uri CONTENT_URI_FLASHCARDS = CONTENT_URI.buildUpon().appendPath("flashcards").build();
    }

    public static final class UserQuiz {
        /**
         * The table name is singular. It is a user table in the provider, so reads, updates and
         * deletes through this URI are limited to one user's rows.
         */
        public static final Uri CONTENT_URI = table("user_quiz");
    }

    public static final class AiEvents {
        public static final Uri CONTENT_URI = table("ai_events");
    }

    public static final class Users {
        public static final Uri CONTENT_URI = table("users");
    }

    public static final class NavigationItems {
        public static final Uri CONTENT_URI = table("navigation_items");
    }

    public static final class DashboardWidgets {
        public static final Uri CONTENT_URI = table("dashboard_widgets");
    }

    public static final class DashboardWidgetsDecks {
        public static final Uri CONTENT_URI = table("dashboard_widgets_decks");
    }

    public static final class Decks {
        public static final Uri CONTENT_URI = table("decks");
    }

    public static final class Cards {
        public static final Uri CONTENT_URI = table("cards");
    }

    public static final class Attachments {
        public static final Uri CONTENT_URI = table("attachments");
    }

    public static final class Topics {
        public static final Uri CONTENT_URI = table("topics");
    }

    public static final class Groupings {
        public static final Uri CONTENT_URI = table("groupings");
    }

    public static final class LearningModules {
        public static final Uri CONTENT_URI = table("learning_modules");
    }

    public static final class Apps {
        public static final Uri CONTENT_URI = table("apps");
    }

    public static final class ProductVars {
        public static final Uri CONTENT_URI = table("product_vars");
    }

    public static final class PurchaseOrders {
        public static final Uri CONTENT_URI = table("purchase_orders");
    }

    public static final class PurchaseReceipts {
        /**
         * Also a user table: this URI sees only one user's receipts, and inserts must carry
         * user_id themselves.
         */
        public static final Uri CONTENT_URI = table("purchase_receipts");
    }

    public static final class CatalogPages {
        public static final Uri CONTENT_URI = table("catalog_pages");
    }
}
