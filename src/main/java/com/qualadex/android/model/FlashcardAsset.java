/*
 * Models a practice question stored as one flashcards row, in which the answers, column headers,
 * scenario box and exhibit topics are JSON text encoded with GSON. The cursor constructor decodes
 * those columns and also reads the joined state's correct and time_in_seconds. getContentValues
 * never writes those two, so they come only from a join such as PROJECTION_SIMPLE. Lesson,
 * category, state object and associables are set by callers and live only in memory. Across a
 * Parcel, the whole object travels as JSON through jsonCreator and writeJsonToParcel.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.List;

/**
 * A practice question. Read with a state join, it also carries the user's last answer
 * (correct, time).
 */
@Api(path = "flashcards")
public class FlashcardAsset extends BaseAsset {

    /**
     * The card with the user's answer: the flashcard columns to answer it and the joined state's
     * correct, time and answer date.
     */
    public static final String[] PROJECTION_SIMPLE = {
            "flashcards.id", "flashcards.question", "flashcards.question_type", "flashcards.answers", "flashcards.rationale",
            "flashcard_states.correct", "flashcard_states.time_in_seconds", "flashcard_states.mobile_created_at"};

    @Expose
    private String question;

    @Expose
    @SerializedName("question_type")
    private String questionType;

    @Expose
    private String rationale;

    @Expose
    @SerializedName("exam_tip")
    private String examTip;

    @Expose
    @SerializedName("key_takeaway")
    private String keyTakeaway;

    /**
     * Starts empty so that a card with no answers still has a list to loop over.
     */
    @Expose
    private ArrayList<FlashcardAnswer> answers = new ArrayList<>();

    @Expose
    @SerializedName("column_headers")
    private ArrayList<String> columnHeaders;

    @Expose
    @SerializedName("scenario_box")
    private TopicAsset scenarioBox;

    @Expose
    @SerializedName("exhibit_topics")
    private ArrayList<TopicAsset> exhibitTopics = new ArrayList<>();

    @Expose
    @SerializedName("asset_tray_question_grouping_id")
    private int assetTrayQuestionGroupingId;

    /**
     * Boxed so that an unanswered card holds null, kept apart from false for a wrong answer.
     */
    private Boolean correct;
    private int timeInSeconds;
    private int lessonId;
    private int categoryId;
    private FlashcardState flashcardState;
    private List<AssetAssociable> assetAssociables = new ArrayList<>();

    public FlashcardAsset() {
    }

    public static final Creator<FlashcardAsset> CREATOR = jsonCreator(FlashcardAsset.class);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the card as JSON for CREATOR, built with jsonCreator, to read back; the two must
        // stay paired.
        writeJsonToParcel(dest, flags);
    }

    public FlashcardAsset(Cursor cursor) {
        super(cursor);
        question = getString(cursor, "question");
        questionType = getString(cursor, "question_type");
        rationale = getString(cursor, "rationale");
        examTip = getString(cursor, "exam_tip");
        keyTakeaway = getString(cursor, "key_takeaway");
        // Each JSON column is decoded only when it is non-null; otherwise the field keeps its
        // start value, an empty list for answers and exhibitTopics and null for columnHeaders and
        // scenarioBox.
        String json = getString(cursor, "answers");
        if (json != null) {
            // The TypeToken carries the generic element type, which Gson needs in order to build
            // FlashcardAnswer objects rather than generic maps.
            answers = GSON.fromJson(json, new TypeToken<ArrayList<FlashcardAnswer>>() { }.getType());
        }
        json = getString(cursor, "column_headers");
        if (json != null) {
            columnHeaders = GSON.fromJson(json, new TypeToken<ArrayList<String>>() { }.getType());
        }
        json = getString(cursor, "scenario_box");
        if (json != null) {
            scenarioBox = GSON.fromJson(json, TopicAsset.class);
        }
        json = getString(cursor, "exhibit_topics");
        if (json != null) {
            exhibitTopics = GSON.fromJson(json, new TypeToken<ArrayList<TopicAsset>>() { }.getType());
        }
        assetTrayQuestionGroupingId = getInt(cursor, "asset_tray_question_grouping_id", 0);
        // getNullableBoolean keeps a null column as null, which keeps an unanswered card apart
        // from a wrong one.
        correct = getNullableBoolean(cursor, "correct");
        timeInSeconds = getInt(cursor, "time_in_seconds", 0);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Flashcards.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("question", question);
        values.put("question_type", questionType);
        values.put("rationale", rationale);
        values.put("exam_tip", examTip);
        values.put("key_takeaway", keyTakeaway);
        // answers and exhibitTopics are always encoded, while columnHeaders and scenarioBox are
        // stored as null when absent and read back as null. correct and timeInSeconds are not
        // written, since they come from the state columns.
        values.put("answers", GSON.toJson(answers));
        values.put("column_headers", columnHeaders == null ? null : GSON.toJson(columnHeaders));
        values.put("scenario_box", scenarioBox == null ? null : GSON.toJson(scenarioBox));
        values.put("exhibit_topics", GSON.toJson(exhibitTopics));
        values.put("asset_tray_question_grouping_id", assetTrayQuestionGroupingId);
        return values;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestionType() {
        return questionType;
    }

    public String getRationale() {
        return rationale;
    }

    public String getExamTip() {
        return examTip;
    }

    public String getKeyTakeaway() {
        return keyTakeaway;
    }

    public ArrayList<FlashcardAnswer> getAnswers() {
        return answers;
    }

    public ArrayList<String> getColumnHeaders() {
        return columnHeaders;
    }

    public TopicAsset getScenarioBox() {
        return scenarioBox;
    }

    public ArrayList<TopicAsset> getExhibitTopics() {
        return exhibitTopics;
    }

    public List<AssetAssociable> getAssetAssociables() {
        return assetAssociables;
    }

    public void setAssetAssociables(List<AssetAssociable> assetAssociables) {
        this.assetAssociables = assetAssociables;
    }

    public int getAssetTrayQuestionGroupingId() {
        return assetTrayQuestionGroupingId;
    }

    /**
     * The user's last answer: true or false, null when unanswered.
     */
    public Boolean getCorrect() {
        return correct;
    }

    public Boolean isCorrect() {
        // Returns the same value as getCorrect, null for an unanswered card.
        return correct;
    }

    public void setCorrect(Boolean correct) {
        this.correct = correct;
    }

    public int getTimeInSeconds() {
        return timeInSeconds;
    }

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    /**
     * The category the flashcard is studied in, 0 outside one.
     */
    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public FlashcardState getFlashcardState() {
        return flashcardState;
    }

    public void setFlashcardState(FlashcardState flashcardState) {
        this.flashcardState = flashcardState;
    }
}
