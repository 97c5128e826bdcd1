/*
 * Carries a user-built quiz from the server's JSON into the user_quiz table. Gson fills the
 * exposed fields, and getContentValues turns them into a row.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * A custom quiz the user built, as the server created it.
 */
@Api(path = "user_quizzes")
public class UserQuizAsset extends BaseAsset {

    /**
     * Written to user_id as given. The provider lists, updates and deletes user_quiz rows only for
     * the active or overriding user, so the row is seen only when this matches that user.
     */
    @Expose
    @SerializedName("user_id")
    private int userId;

    @Expose
    @SerializedName("quiz_id")
    private int quizId;

    @Expose
    @SerializedName("quiz_name")
    private String quizName;

    @Expose
    @SerializedName("review_after_finish")
    private boolean reviewAfterFinish;

    @Expose
    @SerializedName("category_id")
    private int categoryId;

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserQuiz.CONTENT_URI;
    }

    /**
     * Rows are keyed by the table's own _id; the quiz is known by its quiz id.
     */
    @Override
    public ContentValues getContentValues() {
        // A fresh ContentValues, so no id column is written. Each insert gets a new AUTOINCREMENT
        // row, and the deleted column takes its default 0. The provider adds no user filter on
        // insert, so userId alone decides whose row this becomes.
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("quiz_id", quizId);
        values.put("quiz_name", quizName);
        values.put("review_after_finish", reviewAfterFinish);
        values.put("category_id", categoryId);
        return values;
    }

    public int getQuizId() {
        return quizId;
    }

    public String getQuizName() {
        return quizName;
    }

    public boolean isReviewAfterFinish() {
        return reviewAfterFinish;
    }

    public int getCategoryId() {
        return categoryId;
    }
}
