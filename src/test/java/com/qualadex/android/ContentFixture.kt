package com.qualadex.android

import android.content.Context
import android.net.Uri
import androidx.core.content.contentValuesOf
import com.qualadex.android.provider.DatabaseContract

/**
 * Goes through the content resolver, so the app's provider handles each insert just as it handles
 * the app's own writes.
 */
fun insert(context: Context, uri: Uri, vararg values: Pair<String, Any?>) {
    context.contentResolver.insert(uri, contentValuesOf(*values))
}

/** Group 9: Videos (all 1 owned) and Podcasts (none of 2 owned); group 12: Build a quiz (from category type 3). */
fun seedNavigationItems(context: Context) {
    // Videos opens category type 3 and Podcasts type 4, both in group 9.
    insert(context, DatabaseContract.NavigationItems.CONTENT_URI, "id" to 1, "name" to "Videos",
        "navigation_destination" to "attachments", "resource_id" to 3, "navigation_group_id" to 9, "sort_order" to 1)
    insert(context, DatabaseContract.NavigationItems.CONTENT_URI, "id" to 2, "name" to "Podcasts",
        "navigation_destination" to "attachments", "resource_id" to 4, "navigation_group_id" to 9, "sort_order" to 2)
    insert(context, DatabaseContract.NavigationItems.CONTENT_URI, "id" to 3, "name" to "Build a quiz",
        "navigation_destination" to "internal_custom_quiz", "resource_id" to 3, "navigation_group_id" to 12)
    // Category 30 has purchase order 0 and so is owned; category 40 is sold by order 5, which no
    // receipt here buys.
    insert(context, DatabaseContract.Categories.CONTENT_URI, "id" to 30, "category_type_id" to 3, "published" to 1, "purchase_order_id" to 0)
    insert(context, DatabaseContract.Categories.CONTENT_URI, "id" to 40, "category_type_id" to 4, "published" to 1, "purchase_order_id" to 5)
    // Attachment 1 goes to category 30 and attachments 2 and 3 to category 40, giving one of one
    // owned and none of two.
    for (attachment in 1..3) {
        insert(context, DatabaseContract.Attachments.CONTENT_URI, "id" to attachment, "url" to "https://media.example/$attachment")
        insert(context, DatabaseContract.ProductAssociations.CONTENT_URI, "id" to attachment,
            "category_id" to if (attachment == 1) 30 else 40, "asset_id" to attachment, "asset_type" to "Attachment", "visibility" to 1)
    }
}

/**
 * User 7's answers in four top-level flashcard categories (type 3, which the "Flashcards" item
 * opens): Anatomy (with the subcategory Skull), Pharmacology (sold by purchase order 50, not
 * bought), Radiology and Ethics. Answered (correct, status, bookmarked, seconds): 1 (yes, green,
 * -, 30) and 2 (no, red, saved, 50) in Anatomy, 3 (yes, yellow, saved, 40) in Skull, 4 (yes, green,
 * -, 20) in Pharmacology, 6 (no, red, -, 10) in Radiology; questions 1 and 2 today. Ethics' 7 and 8
 * are unanswered by user 7 (user 8 answered 7). Longest streaks: 4 in Anatomy, 2 in Radiology.
 */
fun seedProgress(context: Context) {
    // Set first, so the answers inserted below belong to the user the app treats as active.
    UserHelper.setActiveUser(context, 7)
    insert(context, DatabaseContract.NavigationItems.CONTENT_URI, "id" to 5, "name" to "Flashcards",
        "navigation_destination" to "flashcards", "resource_id" to 3)
    // The index becomes sort_order, so the lists show the categories in this order, 0 to 3.
    listOf(Triple(31, "Anatomy", 0), Triple(32, "Pharmacology", 50), Triple(33, "Radiology", 0), Triple(34, "Ethics", 0))
        .forEachIndexed { order, (id, name, purchaseOrder) ->
            insert(context, DatabaseContract.Categories.CONTENT_URI, "id" to id, "name" to name, "parent_id" to 0,
                "category_type_id" to 3, "published" to 1, "sort_order" to order, "purchase_order_id" to purchaseOrder)
        }
    insert(context, DatabaseContract.Categories.CONTENT_URI, "id" to 35, "name" to "Skull", "parent_id" to 31,
        "category_type_id" to 3, "published" to 1, "purchase_order_id" to 0)
    // Flashcard 5 is in Pharmacology but never answered, and 7 and 8 are Ethics' questions.
    listOf(1 to 31, 2 to 31, 3 to 35, 4 to 32, 5 to 32, 6 to 33, 7 to 34, 8 to 34).forEach { (flashcard, category) ->
        insert(context, DatabaseContract.Flashcards.CONTENT_URI, "id" to flashcard, "question" to "Q$flashcard")
        insert(context, DatabaseContract.ProductAssociations.CONTENT_URI, "id" to flashcard, "category_id" to category,
            "asset_id" to flashcard, "asset_type" to "V3Flashcard", "visibility" to 1)
    }
    // Rows stamped now count as today; 0L is the epoch, so those rows never do.
    val now = System.currentTimeMillis()
    // Columns: user, flashcard, category, correct, status (3 green, 2 yellow, 1 red), bookmarked,
    // seconds, created at.
    listOf(
        listOf(7, 1, 31, true, 3, false, 30, now), listOf(7, 2, 31, false, 1, true, 50, now),
        listOf(7, 3, 35, true, 2, true, 40, 0L), listOf(7, 4, 32, true, 3, false, 20, 0L),
        listOf(7, 6, 33, false, 1, false, 10, 0L), listOf(8, 7, 34, true, 3, false, 100, now)
    ).forEach { (user, flashcard, category, correct, status, bookmarked, seconds, at) ->
        insert(context, DatabaseContract.FlashcardStates.CONTENT_URI, "user_id" to user, "flashcard_id" to flashcard,
            "category_id" to category, "correct" to correct, "flashcard_status_id" to status, "bookmarked" to bookmarked,
            "time_in_seconds" to seconds, "mobile_created_at" to at)
    }
    insert(context, DatabaseContract.CategoryStates.CONTENT_URI, "user_id" to 7, "category_id" to 31, "longest_streak" to 4)
    insert(context, DatabaseContract.CategoryStates.CONTENT_URI, "user_id" to 7, "category_id" to 33, "longest_streak" to 2)
}

/**
 * The standard library destructures a List only up to component5, so these three let the
 * eight-column rows above destructure.
 */
private operator fun <T> List<T>.component6() = this[5]
private operator fun <T> List<T>.component7() = this[6]
private operator fun <T> List<T>.component8() = this[7]
