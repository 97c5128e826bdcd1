/*
 * Models a lesson read from Gson-serialized fields, from a database cursor or from a parcel, and
 * written back as content provider operations. Inserts store the lesson row plus one join row per
 * product association id, and deletes remove both by lesson id. getProjection builds the columns a
 * cursor over lessons should use, including two correlated subqueries whose aliases the cursor
 * constructor reads into totalCount and answeredCount. Only the base fields and name survive
 * parcelling.
 */
package com.qualadex.android.model

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.core.content.contentValuesOf
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.qualadex.android.UserHelper
import com.qualadex.android.annotation.Api
import com.qualadex.android.provider.DatabaseContract
import java.util.Objects

@Api(path = "lessons")
class LessonAsset : BaseAsset {

    @Expose
    @SerializedName("created_at")
    var createdAt: Long = 0

    @Expose
    @SerializedName("product_association_ids")
    var productAssociationIds = intArrayOf()

    @Expose
    var name: String? = null

    @Expose
    var description: String? = null

    @Expose
    @SerializedName("order")
    var sortOrder = 0

    var flashcardAssets = ArrayList<FlashcardAsset>()

    var totalCount = 0
    var answeredCount = 0
    var correctCount = 0
    var averageTime = 0

    constructor() : super()

    /**
     * Both deletes key on the lesson id, removing the lesson row and every association row for
     * that lesson.
     */
    override fun createDeleteDatabaseOperations(): ArrayList<ContentProviderOperation> {
        return arrayListOf(
            ContentProviderOperation.newDelete(DatabaseContract.Lessons.buildLessonUri(id.toString())).build(),
            ContentProviderOperation.newDelete(DatabaseContract.LessonsProductAssociations.buildLessonUri(id.toString())).build()
        )
    }

    /**
     * The lesson row comes first, then one join row per association id; ids [4, 9] yield three
     * operations, and an empty array yields only the lesson row.
     */
    override fun createInsertDatabaseOperations(): ArrayList<ContentProviderOperation> {
        val operations = arrayListOf(
            ContentProviderOperation.newInsert(databaseUri).withValues(contentValues).build()
        )

        for (productAssociationId in productAssociationIds) {
            operations.add(
                ContentProviderOperation.newInsert(DatabaseContract.LessonsProductAssociations.CONTENT_URI).withValues(
                    contentValuesOf(
                        "lesson_id" to id,
                        "product_association_id" to productAssociationId
                    )
                ).build()
            )
        }

        return operations
    }

    override fun getDatabaseUri(): Uri {
        return DatabaseContract.Lessons.CONTENT_URI
    }

    override fun getContentValues(): ContentValues {
        return super.getContentValues().apply {
            put("name", name)
            put("description", description)
            put("sort_order", sortOrder)
            // createdAt is stored multiplied by 1000, so 1700 is written as 1700000.
            put("created_at", createdAt * 1000)
        }
    }

    /**
     * Hashes the same fields equals compares; createdAt, productAssociationIds and flashcardAssets
     * take part in neither.
     */
    override fun hashCode(): Int {
        return Objects.hash(super.hashCode(), name, description, sortOrder, totalCount, answeredCount, correctCount, averageTime)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as LessonAsset

        return name == other.name &&
                description == other.description &&
                sortOrder == other.sortOrder &&
                totalCount == other.totalCount &&
                answeredCount == other.answeredCount &&
                correctCount == other.correctCount &&
                averageTime == other.averageTime
    }

    /**
     * Each column is optional: getColumnIndex returns -1 when the projection lacks it, and the
     * field keeps its default. The count columns match the aliases getProjection gives its
     * subqueries.
     */
    constructor(cursor: Cursor) : super(cursor) {
        var columnIndex = cursor.getColumnIndex("lessons.name")
        if (columnIndex != -1) {
            name = cursor.getString(columnIndex)
        }

        columnIndex = cursor.getColumnIndex("lessons.description")
        if (columnIndex != -1) {
            description = cursor.getString(columnIndex)
        }

        columnIndex = cursor.getColumnIndex("lessons.sort_order")
        if (columnIndex != -1) {
            sortOrder = cursor.getInt(columnIndex)
        }

        columnIndex = cursor.getColumnIndex(TOTAL_COUNT)
        if (columnIndex != -1) {
            totalCount = cursor.getInt(columnIndex)
        }

        columnIndex = cursor.getColumnIndex(ANSWERED_COUNT)
        if (columnIndex != -1) {
            answeredCount = cursor.getInt(columnIndex)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only name follows the base fields, and the parcel constructor must read in this same order;
     * every other field returns to its default after a round trip.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(name)
    }

    constructor(parcel: Parcel) : super(parcel) {
        name = parcel.readString()
    }

    companion object {
        /**
         * Android looks up this static field to rebuild LessonAsset instances from a parcel,
         * delegating to the parcel constructor.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<LessonAsset> = object : Parcelable.Creator<LessonAsset> {
            override fun createFromParcel(source: Parcel): LessonAsset {
                return LessonAsset(source)
            }

            override fun newArray(size: Int): Array<LessonAsset?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * The active user's string form fills the user placeholder in both subqueries. Their
         * aliases are the names the cursor constructor looks for, and since they reference
         * lessons.id, the projection only works in a query over lessons.
         */
        @JvmStatic
        fun getProjection(context: Context): Array<String> {
            val user = UserHelper.getActiveUser(context)
            return arrayOf(
                "lessons.id",
                "lessons.name",
                "lessons.description",
                "lessons.sort_order",
                "(${getCountLessonFlashcardsQuery("$user", false)}) $TOTAL_COUNT",
                "(${getCountLessonFlashcardsQuery("$user", true)}) $ANSWERED_COUNT"
            )
        }

        // Correlated subquery counting a lesson's visible flashcards, optionally only those the user has answered.
        private fun getCountLessonFlashcardsQuery(userId: String, answeredOnly: Boolean): String {
            // Outer joins keep association rows that fail visibility, publication or asset type
            // checks, but their flashcards.id is null, and COUNT(DISTINCT) ignores nulls. A
            // flashcard joins only through a visible association in a published category.
            val from = "lessons_product_associations " +
                    "LEFT OUTER JOIN product_associations " +
                    "ON lessons_product_associations.product_association_id=product_associations.id " +
                    "AND product_associations.visibility=1 " +
                    "LEFT OUTER JOIN categories " +
                    "ON product_associations.category_id=categories.id " +
                    "AND categories.published=1 " +
                    "LEFT OUTER JOIN flashcards " +
                    "ON product_associations.asset_id=flashcards.id " +
                    "AND product_associations.asset_type='V3Flashcard' " +
                    "AND categories.id IS NOT NULL " +
                    "LEFT OUTER JOIN flashcard_states " +
                    "ON flashcards.id=flashcard_states.flashcard_id " +
                    "AND flashcard_states.category_id=0 " +
                    "AND lessons_product_associations.lesson_id=flashcard_states.lesson_id " +
                    "AND flashcard_states.user_id=?"

            // The replace swaps the single question mark in the join text for the user id, and the
            // WHERE clause ties the count to the outer query's current lesson row.
            val query = "SELECT COUNT(DISTINCT flashcards.id) FROM " + from.replace("?", userId) +
                    " WHERE lessons_product_associations.lesson_id=lessons.id"

            // Answered counts keep only flashcards with a state row whose correct value is set; a
            // lesson with three visible flashcards, two of them answered, gets total 3 and
            // answered 2.
            return if (answeredOnly) {
                "$query AND flashcard_states.correct IS NOT NULL"
            } else {
                query
            }
        }

        /**
         * Aliases shared by getProjection and the cursor constructor, so renaming one side leaves
         * the count fields at 0.
         */
        private const val TOTAL_COUNT = "total_count"
        private const val ANSWERED_COUNT = "answered_count"
    }
}
