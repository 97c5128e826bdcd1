/*
 * Holds the user's progress row for one category, read from a cursor by column name or rebuilt
 * from a Parcel; it has no API or database write path of its own. CategoryInfo copies its three
 * values and parcels it as a nested object.
 */
package com.qualadex.android.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's progress in a category: its status, the questions done and the longest streak of
 * correct answers.
 */
public class CategoryState extends BaseAsset {

    private int categoryStatusId;

    private int longestStreak;

    private int number;

    public CategoryState(Cursor cursor) {
        super(cursor);
        categoryStatusId = getInt(cursor, "category_status_id", 0);
        longestStreak = getInt(cursor, "longest_streak", 0);
        number = getInt(cursor, "number", 0);
    }

    /**
     * Reads the three ints in the same order writeToParcel writes them, after the base class's
     * part.
     */
    protected CategoryState(Parcel parcel) {
        super(parcel);
        categoryStatusId = parcel.readInt();
        longestStreak = parcel.readInt();
        number = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(categoryStatusId);
        dest.writeInt(longestStreak);
        dest.writeInt(number);
    }

    public static final Parcelable.Creator<CategoryState> CREATOR = new Parcelable.Creator<CategoryState>() {
        @Override
        public CategoryState createFromParcel(Parcel source) {
            return new CategoryState(source);
        }

        @Override
        public CategoryState[] newArray(int size) {
            return new CategoryState[size];
        }
    };



    public int getCategoryStatusId() {
        return categoryStatusId;
    }

    public int getLongestStreak() {
        return longestStreak;
    }

    public int getNumber() {
        return number;
    }
}
