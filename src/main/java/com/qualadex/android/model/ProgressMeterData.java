/*
 * Carries progress through a run of questions as a Parcelable. index is the only field that can
 * change after construction; setIndex lets the same object follow the user. The Parcel constructor
 * reads the six values in the order writeToParcel writes them, with timed packed as 1 or 0.
 */
package com.qualadex.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where the user stands in a run of questions (a lesson, a quiz): the count, the current index,
 * the answers so far and the time.
 */
public class ProgressMeterData implements Parcelable {

    private final int total;
    private int index;
    private final int correctCount;
    private final int incorrectCount;
    private final boolean timed;
    private final int timeInSeconds;

    /**
     * The context argument is not stored; only the six progress values are kept.
     */
    public ProgressMeterData(Context context, int total, int index, int correctCount, int incorrectCount,
                             boolean timed, int timeInSeconds) {
        this.total = total;
        this.index = index;
        this.correctCount = correctCount;
        this.incorrectCount = incorrectCount;
        this.timed = timed;
        this.timeInSeconds = timeInSeconds;
    }

    protected ProgressMeterData(Parcel parcel) {
        total = parcel.readInt();
        index = parcel.readInt();
        correctCount = parcel.readInt();
        incorrectCount = parcel.readInt();
        // Any non-zero int reads as true, matching the 1 that writeToParcel writes for a timed
        // run.
        timed = parcel.readInt() != 0;
        timeInSeconds = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        dest.writeInt(index);
        dest.writeInt(correctCount);
        dest.writeInt(incorrectCount);
        dest.writeInt(timed ? 1 : 0);
        dest.writeInt(timeInSeconds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProgressMeterData> CREATOR = new Creator<ProgressMeterData>() {
        @Override
        public ProgressMeterData createFromParcel(Parcel source) {
            return new ProgressMeterData(source);
        }

        @Override
        public ProgressMeterData[] newArray(int size) {
            return new ProgressMeterData[size];
        }
    };

    public int getTotal() {
        return total;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Not checked against total; the caller keeps the index in range.
     */
    public void setIndex(int index) {
        this.index = index;
    }
}
