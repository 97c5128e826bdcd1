/*
 * Moves one day's question-of-the-day row between the server's JSON, a database cursor and the
 * question_of_the_days table. Gson fills the exposed fields from a response. The cursor
 * constructor rebuilds them from a stored row. getContentValues turns them back into a row for
 * insert or update.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * The flashcard asked on one day (date in ISO 8601).
 */
@Api(path = "question_of_the_days")
public class QuestionOfTheDayAsset extends BaseAsset {

    /**
     * The day's flashcard with the user's answer and the date.
     */
    public static final String[] PROJECTION_FLASHCARD = {
            "flashcards.id", "flashcards.question", "flashcards.question_type", "flashcards.answers",
            "flashcard_states.correct", "flashcard_states.time_in_seconds", "flashcard_states.mobile_created_at",
            "question_of_the_days.date"};

    /**
     * Kept as the text the server sent and stored unchanged in the TEXT date column.
     */
    @Expose
    private String date;

    @Expose
    @SerializedName("flashcard_id")
    private int flashcardId;

    public QuestionOfTheDayAsset() {
    }

    public QuestionOfTheDayAsset(Cursor cursor) {
        super(cursor);
        date = getString(cursor, "date");
        // Passes 0 as the fallback for getInt, the same value an unset id has.
        flashcardId = getInt(cursor, "flashcard_id", 0);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.QuestionOfTheDays.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the superclass values rather than a new ContentValues, so whatever BaseAsset
        // puts is kept alongside this table's two columns.
        ContentValues values = super.getContentValues();
        values.put("date", date);
        values.put("flashcard_id", flashcardId);
        return values;
    }

    public String getDate() {
        return date;
    }
}
