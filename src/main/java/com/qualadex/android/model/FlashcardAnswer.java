/*
 * Holds one answer option of a flashcard, which Gson fills from the answers JSON stored with the
 * flashcard. The user's selection lives in two transient fields that Gson skips, so they never
 * enter the stored JSON and are set by the code that shows or grades the card.
 */
package com.qualadex.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One answer choice (or grid row, blank option, ordered item) of a flashcard, with the user's
 * selection when the card carries the user's state.
 */
public class FlashcardAnswer {

    @Expose
    @SerializedName("raw_content")
    private String rawContent;

    @Expose
    @SerializedName("raw_rationale")
    private String rawRationale;

    @Expose
    private boolean correct;

    /**
     * Boxed so that an option without a sort order stays null rather than turning into 0.
     */
    @Expose
    @SerializedName("sort_order")
    private Integer sortOrder;

    @Expose
    @SerializedName("drop_down_identifier")
    private String dropDownIdentifier;

    private transient boolean selected;
    /**
     * Null until setMatrixGridSelected is called; like selected, it is not serialized.
     */
    private transient List<Boolean> matrixGridSelected;

    public String getRawContent() {
        return rawContent;
    }

    public String getRawRationale() {
        return rawRationale;
    }

    public boolean getCorrect() {
        return correct;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public String getDropDownIdentifier() {
        return dropDownIdentifier;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<Boolean> getMatrixGridSelected() {
        return matrixGridSelected;
    }

    public void setMatrixGridSelected(List<Boolean> matrixGridSelected) {
        this.matrixGridSelected = matrixGridSelected;
    }
}
