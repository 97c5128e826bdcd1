/*
 * Serves one SQLite file through the ContentProvider API. onCreate learns the table names from
 * SCHEMA, and each query, insert, update and delete first maps its URI to a Target through
 * target(). A Target names the table or join to read, the single table writes may touch, and a
 * condition with arguments. where and whereArgs put that condition and its arguments in front of
 * the caller's selection, which is how user tables are filtered by user_id. Writes notify
 * observers of the URI, and applyBatch wraps a batch in one transaction.
 */
package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.UserHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's content database (SQLite) behind {@link DatabaseContract}: what the server syncs and
 * the signed-in users' own rows. Rows of the user tables are only ever seen for one user, the active
 * one or the one a URI overrides it with ({@link DatabaseContractHelper#addOverrideUserId}).
 */
public class DatabaseProvider extends ContentProvider {

    /**
     * SQLiteOpenHelper runs onCreate only when the file has no version yet. With version 1 and an
     * empty onUpgrade, an edit to SCHEMA reaches only databases created after it.
     */
    private static final String DATABASE_NAME = "content.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Each statement must begin with CREATE TABLE and then the name followed by a space, because
     * onCreate takes the third space-separated word as a table name that target accepts.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE lessons (id INTEGER PRIMARY KEY, name TEXT, description TEXT, sort_order INTEGER, created_at INTEGER)",
            "CREATE TABLE lessons_product_associations (lesson_id INTEGER, product_association_id INTEGER, "
                    + "PRIMARY KEY (lesson_id, product_association_id))",
            "CREATE TABLE product_associations (id INTEGER PRIMARY KEY, category_id INTEGER, asset_id INTEGER, "
                    + "asset_type TEXT, visibility INTEGER, sort_order INTEGER)",
            "CREATE TABLE categories (id INTEGER PRIMARY KEY, name TEXT, parent_id INTEGER, category_type_id INTEGER, "
                    + "published INTEGER, sort_order INTEGER, purchase_order_id INTEGER)",
            "CREATE TABLE category_states (user_id INTEGER, category_id INTEGER, category_status_id INTEGER, "
                    + "longest_streak INTEGER, number INTEGER, PRIMARY KEY (user_id, category_id))",
            "CREATE TABLE category_types (id INTEGER PRIMARY KEY, grouping_id INTEGER)",
            "CREATE TABLE flashcards (id INTEGER PRIMARY KEY, question TEXT, question_type TEXT, rationale TEXT, "
                    + "exam_tip TEXT, key_takeaway TEXT, answers TEXT, column_headers TEXT, scenario_box TEXT, "
                    + "exhibit_topics TEXT, asset_tray_question_grouping_id INTEGER)",
            "CREATE TABLE flashcard_states (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, flashcard_id INTEGER, "
                    + "category_id INTEGER DEFAULT 0, lesson_id INTEGER DEFAULT 0, correct INTEGER, time_in_seconds INTEGER, "
                    + "flashcard_status_id INTEGER, bookmarked INTEGER DEFAULT 0, raw_answer_data TEXT, mobile_created_at INTEGER, "
                    + "UNIQUE (user_id, flashcard_id, category_id, lesson_id))",
            "CREATE TABLE question_of_the_days (id INTEGER PRIMARY KEY, date TEXT, flashcard_id INTEGER)",
            "CREATE TABLE user_quiz (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, quiz_id INTEGER, "
                    + "quiz_name TEXT, review_after_finish INTEGER, category_id INTEGER, deleted INTEGER DEFAULT 0)",
            "CREATE TABLE ai_events (id INTEGER PRIMARY KEY, event_type TEXT, event_name TEXT, enabled INTEGER, "
                    + "visible INTEGER, repeat_count INTEGER, free_user INTEGER, paid_user INTEGER, hour_of_day INTEGER, "
                    + "delay_hours INTEGER, show_in_app_message INTEGER, user_prompt TEXT, assistant_prompt TEXT, "
                    + "context TEXT, filters TEXT)",
            "CREATE TABLE users (id INTEGER PRIMARY KEY, first_name TEXT, email TEXT, authentication_token TEXT, "
                    + "avatar_thumb_url TEXT, is_paid INTEGER, is_tester INTEGER, is_previewer INTEGER, is_banned_from_ai INTEGER)",
            "CREATE TABLE navigation_items (id INTEGER PRIMARY KEY, name TEXT, navigation_destination TEXT, "
                    + "resource_id INTEGER, navigation_group_id INTEGER, sort_order INTEGER)",
            "CREATE TABLE dashboard_widgets (id INTEGER PRIMARY KEY, name TEXT, widget_type TEXT, config TEXT, "
                    + "navigation_group_id INTEGER, dashboard_id INTEGER, sort_order INTEGER)",
            "CREATE TABLE dashboard_widgets_decks (dashboard_widget_id INTEGER, deck_id INTEGER, sort_order INTEGER)",
            "CREATE TABLE decks (id INTEGER PRIMARY KEY, title TEXT, description TEXT, deck_type TEXT)",
            "CREATE TABLE cards (id INTEGER PRIMARY KEY, deck_id INTEGER, title TEXT, description TEXT, asset_id INTEGER, "
                    + "asset_type TEXT, sort_order INTEGER)",
            "CREATE TABLE attachments (id INTEGER PRIMARY KEY, title TEXT, description TEXT, url TEXT)",
            "CREATE TABLE topics (id INTEGER PRIMARY KEY, title TEXT, description TEXT, content TEXT, grouping_id INTEGER, "
                    + "sub_topics TEXT)",
            "CREATE TABLE groupings (id INTEGER PRIMARY KEY, name TEXT, parent_id INTEGER)",
            "CREATE TABLE learning_modules (id INTEGER PRIMARY KEY, title TEXT, featured_attachment_id INTEGER, "
                    + "module_sections TEXT)",
            "CREATE TABLE apps (id INTEGER PRIMARY KEY, purchase_order_type_name TEXT)",
            "CREATE TABLE product_vars (id INTEGER PRIMARY KEY, name TEXT UNIQUE, value TEXT)",
            "CREATE TABLE purchase_orders (id INTEGER PRIMARY KEY, name TEXT, purchase_order_type TEXT, "
                    + "show_on_upgrade_screen INTEGER, sort_order INTEGER, app_dashboard_ids TEXT, days_until_expiration INTEGER, "
                    + "expired_banner_text_template TEXT, expired_banner_action_text TEXT, extend_banner_text_template TEXT, "
                    + "extend_banner_action_text TEXT, extend_banner_show_days INTEGER, features TEXT)",
            "CREATE TABLE purchase_receipts (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, purchase_order_id INTEGER, "
                    + "expires_at INTEGER, unrealized INTEGER)",
            "CREATE TABLE catalog_pages (id INTEGER PRIMARY KEY, name TEXT, catalog_id INTEGER, purchase_order_id INTEGER, "
                    + "recommended INTEGER)",
    };

    /**
     * Tables whose rows belong to a user (column user_id).
     */
    private static final Set<String> USER_TABLES = new HashSet<>(Arrays.asList(
            "flashcard_states", "category_states", "user_quiz", "purchase_receipts"));

    /**
     * Visible associations of published categories, with the typed asset joined.
     */
    private static final String ASSOCIATED = "product_associations "
            + "JOIN categories ON product_associations.category_id=categories.id AND categories.published=1 ";

    /**
     * Applied as the Target's where rather than inside the join. where() then ANDs it with any
     * caller selection.
     */
    private static final String ASSOCIATION_VISIBLE = "product_associations.visibility=1";

    /**
     * Filled once in onCreate. target rejects any first path segment not in this set, so only
     * tables in SCHEMA are reachable.
     */
    private final Set<String> tables = new HashSet<>();
    /**
     * SQLiteOpenHelper opens or creates the file only on the first getReadableDatabase or
     * getWritableDatabase call, not in onCreate.
     */
    private SQLiteOpenHelper openHelper;

    @Override
    public boolean onCreate() {
        for (String statement : SCHEMA) {
            // Example: the statement for lessons splits on spaces into CREATE, TABLE and lessons,
            // so lessons is added.
            tables.add(statement.split(" ")[2]);
        }
        openHelper = new SQLiteOpenHelper(getContext(), DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs only when the database file is first created, and creates every table in
                // one pass.
                for (String statement : SCHEMA) {
                    db.execSQL(statement);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Version 1 is the first.
            }
        };
        // Returns true so the system treats the provider as loaded; no database file is opened
        // here.
        return true;
    }

    /**
     * The table (or join) a URI reads, and the condition it adds; its arguments bind first (those
     * of a join's ON clauses, then those of its condition).
     */
    private static final class Target {
        /**
         * The FROM clause for queries: a single table name or the text of a join.
         */
        final String tables;
        /**
         * The only table that insert, update and delete may write. It is null for join targets,
         * which those methods refuse.
         */
        final String table;
        final String where;
        final String[] whereArgs;
        /**
         * SELECT DISTINCT merges rows that match in every projected column, such as one flashcard
         * reached through several associations of a lesson.
         */
        final boolean distinct;

        Target(String tables, String table, String where, String[] whereArgs, boolean distinct) {
            this.tables = tables;
            this.table = table;
            this.where = where;
            this.whereArgs = whereArgs;
            this.distinct = distinct;
        }
    }

    /**
     * The override_user_id query parameter wins. Otherwise it uses the active user's id from
     * UserHelper as text. It is computed for every URI, even those that do not use it.
     */
    private String userId(Uri uri) {
        String override = uri.getQueryParameter(DatabaseContractHelper.QUERY_PARAMETER_OVERRIDE_USER_ID);
        return override != null ? override : String.valueOf(UserHelper.getActiveUser(getContext()));
    }

    private Target target(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // An empty path gives an empty name, which no table has, so it fails the check below.
        String table = segments.isEmpty() ? "" : segments.get(0);
        if (!tables.contains(table)) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        String user = userId(uri);
        // Whole-table URIs. User tables get user_id=? bound to the current user, so reads, updates
        // and deletes never reach another user's rows.
        if (segments.size() == 1) {
            if (USER_TABLES.contains(table)) {
                return new Target(table, table, table + ".user_id=?", new String[]{user}, false);
            }
            return new Target(table, table, null, null, false);
        }
        String second = segments.get(1);
        // Example: flashcards/42 becomes flashcards.id=? with 42 bound. A row URI filters only by
        // id, not by user.
        if (segments.size() == 2 && TextUtils.isDigitsOnly(second)) {
            return new Target(table, table, table + ".id=?", new String[]{second}, false);
        }
        // The join's ON clause holds the user placeholder and comes before the WHERE, so the
        // arguments list the user first and the lesson id second. table stays null, which makes
        // this path read-only.
        if (table.equals("lessons") && segments.size() == 3 && "flashcards".equals(segments.get(2))) {
            // The same flashcards that LessonAsset's counts count.
            return new Target("lessons_product_associations "
                    + "JOIN product_associations ON lessons_product_associations.product_association_id=product_associations.id "
                    + "AND product_associations.visibility=1 "
                    + "JOIN categories ON product_associations.category_id=categories.id AND categories.published=1 "
                    + "JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' "
                    + "LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id "
                    + "AND flashcard_states.category_id=0 AND flashcard_states.lesson_id=lessons_product_associations.lesson_id "
                    + "AND flashcard_states.user_id=?",
                    null, "lessons_product_associations.lesson_id=?", new String[]{user, second}, true);
        }
        // Filters by lesson_id from the third segment. table stays set, so a lesson's links can
        // also be updated or deleted through this path.
        if (table.equals("lessons_product_associations") && segments.size() == 3 && "lesson".equals(second)) {
            return new Target(table, table, "lesson_id=?", new String[]{segments.get(2)}, false);
        }
        // Every typed join starts from ASSOCIATED and keeps only rows whose asset_type names that
        // table. A second segment outside the four cases falls through to the unknown-URI error.
        // Only the flashcards join binds an argument, the user for its states.
        if (table.equals("product_associations") && segments.size() == 2) {
            switch (second) {
                case "flashcards":
                    return new Target(ASSOCIATED
                            + "JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' "
                            + "LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id "
                            + "AND flashcard_states.category_id=product_associations.category_id "
                            + "AND flashcard_states.user_id=?",
                            null, ASSOCIATION_VISIBLE, new String[]{user}, false);
                case "topics":
                    return new Target(ASSOCIATED
                            + "JOIN topics ON product_associations.asset_id=topics.id AND product_associations.asset_type='Topic'",
                            null, ASSOCIATION_VISIBLE, null, false);
                case "attachments":
                    return new Target(ASSOCIATED
                            + "JOIN attachments ON product_associations.asset_id=attachments.id AND product_associations.asset_type='Attachment'",
                            null, ASSOCIATION_VISIBLE, null, false);
                case "learning_modules":
                    return new Target(ASSOCIATED
                            + "JOIN learning_modules ON product_associations.asset_id=learning_modules.id "
                            + "AND product_associations.asset_type='LearningModule'",
                            null, ASSOCIATION_VISIBLE, null, false);
            }
        }
        // Joins each day's flashcard with the states stored under category 0 and lesson 0. Days
        // whose flashcard id has no row in flashcards drop out because the join is inner.
        if (table.equals("question_of_the_days") && segments.size() == 2 && "flashcards".equals(second)) {
            return new Target("question_of_the_days "
                    + "JOIN flashcards ON question_of_the_days.flashcard_id=flashcards.id "
                    + "LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id "
                    + "AND flashcard_states.category_id=0 AND flashcard_states.lesson_id=0 "
                    + "AND flashcard_states.user_id=?",
                    null, null, new String[]{user}, false);
        }
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    /**
     * Combines the Target's condition with the caller's selection. Example: user_id=? and
     * correct=1 give (user_id=?) AND (correct=1). The parentheses keep an OR in either part from
     * spreading past the AND.
     */
    private static String where(Target target, String selection) {
        if (target.where == null) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? target.where : "(" + target.where + ") AND (" + selection + ")";
    }

    /**
     * The Target's arguments go first, matching where(), which puts the Target's condition before
     * the selection; a join's ON placeholders come earlier still, ahead of the WHERE. Example: [7]
     * and [1] give [7, 1].
     */
    private static String[] whereArgs(Target target, String[] selectionArgs) {
        if (target.whereArgs == null) {
            return selectionArgs;
        }
        ArrayList<String> args = new ArrayList<>(Arrays.asList(target.whereArgs));
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // Throws IllegalArgumentException for an unknown URI before the database is touched.
        Target target = target(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(target.tables);
        builder.setDistinct(target.distinct);
        // No GROUP BY or HAVING is passed, and distinct is set only by the lesson join.
        Cursor cursor = builder.query(openHelper.getReadableDatabase(), projection, where(target, selection),
                whereArgs(target, selectionArgs), null, null, sortOrder);
        // Registers the cursor for changes to this URI, which the write methods below announce
        // with notifyChange.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        Target target = target(uri);
        // Join targets have no single table, so writes to them are refused.
        if (target.table == null) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        // CONFLICT_REPLACE replaces a row that clashes on a key. Re-syncing a row with the same
        // id, or a flashcard state with the same user, flashcard, category and lesson, overwrites
        // the old one. The user condition is not applied to inserts, so the values must carry
        // user_id themselves.
        long rowId = openHelper.getWritableDatabase().insertWithOnConflict(target.table, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        // Notifies with the URI as given, before the new id is appended.
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        Target target = target(uri);
        if (target.table == null) {
            throw new IllegalArgumentException("Cannot update " + uri);
        }
        // For a whole-table URI on a user table, user_id=? is ANDed in, so only the current user's
        // rows change. For a row URI, only that id changes.
        int count = openHelper.getWritableDatabase().update(target.table, values, where(target, selection),
                whereArgs(target, selectionArgs));
        // Notifies even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        Target target = target(uri);
        if (target.table == null) {
            throw new IllegalArgumentException("Cannot delete from " + uri);
        }
        // Merges conditions as update does. With a null selection on a whole-table URI for a table
        // that is not a user table, every row is deleted.
        int count = openHelper.getWritableDatabase().delete(target.table, where(target, selection),
                whereArgs(target, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Applies the whole batch in one transaction, so it lands entirely or not at all.
     */
    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // super.applyBatch calls insert, update and delete on this same thread, so their
        // statements join the transaction begun here.
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Any exception skips setTransactionSuccessful, so endTransaction rolls back every
            // earlier operation in the batch.
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
