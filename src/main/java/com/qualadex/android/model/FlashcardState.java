/*
 * Holds one answer record, made empty for Gson to fill or read from a database row whose column
 * names match the serialized JSON names. The cursor constructor lets the base class read its
 * columns first, then reads each field by name. correct is read as a nullable Boolean, so an
 * unanswered card stays apart from a wrong one. The raw answer JSON stays a string until a caller
 * asks for it. The shared parseRawAnswerData helper then decodes it into a HotspotEntry or
 * NumericEntry, and each public getter swaps a failed parse for an empty entry.
 */
package com.qualadex.android.model;

import android.database.Cursor;

import androidx.annotation.Nullable;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user's answer to a flashcard, in a category (0 outside one) or a lesson: whether it was
 * correct, the time taken, the colour status, the bookmark and the raw answer data (JSON).
 */
public class FlashcardState extends BaseAsset {

    /**
     * The state columns that the category statistics count.
     */
    public static final String[] PROJECTION_BOOKMARKS = {
            "flashcard_states.flashcard_id", "flashcard_states.category_id", "flashcard_states.correct",
            "flashcard_states.time_in_seconds", "flashcard_states.flashcard_status_id", "flashcard_states.bookmarked"};

    @Expose
    @SerializedName("user_id")
    private int userId;

    @Expose
    @SerializedName("flashcard_id")
    private int flashcardId;

    @Expose
    @SerializedName("category_id")
    private int categoryId;

    @Expose
    @SerializedName("lesson_id")
    private int lessonId;

    /**
     * Boxed so it can hold null. The cursor constructor fills it with getNullableBoolean, and
     * getCorrect hands that null on unchanged.
     */
    @Expose
    private Boolean correct;

    @Expose
    @SerializedName("time_in_seconds")
    private int timeInSeconds;

    @Expose
    @SerializedName("flashcard_status_id")
    private int flashcardStatusId;

    @Expose
    private boolean bookmarked;

    @Expose
    @SerializedName("raw_answer_data")
    private String rawAnswerData;

    @Expose
    @SerializedName("mobile_created_at")
    private long mobileCreatedAt;

    /**
     * No-argument constructor for Gson, which then sets the Expose fields from JSON keys by their
     * serialized names.
     */
    public FlashcardState() {
    }

    /**
     * Reads the row the cursor is on. The base class reads its own columns first, so the base
     * fields are set before these.
     */
    public FlashcardState(Cursor cursor) {
        super(cursor);
        userId = getInt(cursor, "user_id", 0);
        flashcardId = getInt(cursor, "flashcard_id", 0);
        categoryId = getInt(cursor, "category_id", 0);
        lessonId = getInt(cursor, "lesson_id", 0);
        correct = getNullableBoolean(cursor, "correct");
        timeInSeconds = getInt(cursor, "time_in_seconds", 0);
        flashcardStatusId = getInt(cursor, "flashcard_status_id", 0);
        bookmarked = getBoolean(cursor, "bookmarked");
        // May be null when no answer data was stored; parseRawAnswerData checks for that before
        // parsing.
        rawAnswerData = getString(cursor, "raw_answer_data");
        mobileCreatedAt = getLong(cursor, "mobile_created_at", 0);
    }



    public int getFlashcardId() {
        return flashcardId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    /**
     * Null for a question the user has not answered.
     */
    @Nullable
    public Boolean getCorrect() {
        return correct;
    }

    public int getTimeInSeconds() {
        return timeInSeconds;
    }

    public int getFlashcardStatusId() {
        return flashcardStatusId;
    }

    public boolean getBookmarked() {
        return bookmarked;
    }

    public long getMobileCreatedAt() {
        return mobileCreatedAt;
    }

    /**
     * The tapped point of a hotspot answer; (0, 0) when there is none.
     */
    public HotspotEntry getRawAnswerDataAsHotspotEntry() {
        // parseRawAnswerData gives null for no data and for malformed JSON alike. Either case
        // returns a new entry whose x and y keep the int default 0.
        HotspotEntry entry = parseRawAnswerData(HotspotEntry.class);
        return entry != null ? entry : new HotspotEntry();
    }

    /**
     * The number (or fraction) of a numeric entry answer; empty when there is none.
     */
    public NumericEntry getRawAnswerDataAsNumericEntry() {
        // Same fallback as the hotspot getter: a new NumericEntry has numeric, numerator and
        // denominator all null.
        NumericEntry entry = parseRawAnswerData(NumericEntry.class);
        return entry != null ? entry : new NumericEntry();
    }

    /**
     * Decodes the stored JSON into the given type with the shared GSON instance. It returns null
     * when nothing was stored, and also when Gson throws JsonSyntaxException, so callers never see
     * a syntax error. Other exceptions from Gson are not caught here.
     */
    private <T> T parseRawAnswerData(Class<T> type) {
        if (rawAnswerData == null) {
            return null;
        }
        try {
            return GSON.fromJson(rawAnswerData, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * Filled only by Gson from the keys x and y; it has no setters, so parsing or the int defaults
     * are the only sources of its values.
     */
    public static class HotspotEntry {
        private int x;
        private int y;

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }

    /**
     * numeric is typed Object, so Gson picks the Java type from the JSON value; callers must check
     * its type before using it. numerator and denominator are kept as strings.
     */
    public static class NumericEntry {
        private Object numeric;
        private String numerator;
        private String denominator;

        public Object getNumeric() {
            return numeric;
        }

        public String getNumerator() {
            return numerator;
        }

        public String getDenominator() {
            return denominator;
        }
    }
}
