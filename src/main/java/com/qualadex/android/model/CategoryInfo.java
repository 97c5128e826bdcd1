/*
 * Holds a category together with the user's answer statistics and its subcategories. It is built
 * from a CategoryAsset, and other code then fills in the public count fields directly. It travels
 * between screens as a Parcel: writeToParcel packs the fifteen counters into one int array, and
 * the Parcel constructor unpacks them by index. The category state and the subcategory list
 * follow, and the list is parceled recursively with CREATOR. rateLimited is not parceled, so a
 * rebuilt copy has it false until it is set again.
 */
package com.qualadex.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A category with the user's statistics in it, as the category and progress screens show it.
 */
public class CategoryInfo implements Parcelable {

    public int id;
    public String name;
    public int sortOrder;
    public int purchaseOrderId;
    public boolean purchased;

    public long time;
    public int correct;
    public int incorrect;
    public int red;
    public int yellow;
    public int green;
    public int saved;
    public int savedRed;
    public int savedYellow;
    public int savedGreen;
    public int unansweredPurchased;
    public int unansweredTotal;
    public int longestStreak;

    public int category_state_status_id;
    public int category_state_number;
    public int category_state_longest_streak;
    public CategoryState categoryState;

    /**
     * Starts empty so that subcategories can be added without a null check; the Parcel constructor
     * replaces it with the list read from the parcel.
     */
    public ArrayList<CategoryInfo> subcategoryInfos = new ArrayList<>();

    /**
     * Set by RateLimitHelper when a free user has used up the day's questions.
     */
    public boolean rateLimited;

    /**
     * A null categoryAsset leaves every field at its default (0, false, null, an empty list), and
     * the three category_state_ copies stay 0 when the asset has no state.
     */
    public CategoryInfo(CategoryAsset categoryAsset) {
        if (categoryAsset != null) {
            id = categoryAsset.getId();
            name = categoryAsset.getName();
            sortOrder = categoryAsset.getSortOrder();
            purchaseOrderId = categoryAsset.getPurchaseOrderId();
            purchased = categoryAsset.isPurchased();
            categoryState = categoryAsset.getCategoryState();
            if (categoryState != null) {
                category_state_status_id = categoryState.getCategoryStatusId();
                category_state_number = categoryState.getNumber();
                category_state_longest_streak = categoryState.getLongestStreak();
            }
        }
    }

    /**
     * A copy of the category without its statistics' subcategory list shared.
     */
    protected CategoryInfo(CategoryInfo other) {
        // Only the identity, purchase and state fields and longestStreak are copied; time and all
        // answer counts start at 0, and subcategoryInfos is a new empty list.
        id = other.id;
        name = other.name;
        sortOrder = other.sortOrder;
        purchaseOrderId = other.purchaseOrderId;
        purchased = other.purchased;
        categoryState = other.categoryState;
        category_state_status_id = other.category_state_status_id;
        category_state_number = other.category_state_number;
        category_state_longest_streak = other.category_state_longest_streak;
        longestStreak = other.longestStreak;
    }

    protected CategoryInfo(Parcel parcel) {
        id = parcel.readInt();
        name = parcel.readString();
        sortOrder = parcel.readInt();
        purchaseOrderId = parcel.readInt();
        purchased = parcel.readInt() != 0;
        time = parcel.readLong();
        // Indexes 0 to 14 follow the order of the array built in writeToParcel. Reordering either
        // side shifts the counters: swapping red and yellow there would load red counts into
        // yellow here.
        int[] counts = parcel.createIntArray();
        correct = counts[0];
        incorrect = counts[1];
        red = counts[2];
        yellow = counts[3];
        green = counts[4];
        saved = counts[5];
        savedRed = counts[6];
        savedYellow = counts[7];
        savedGreen = counts[8];
        unansweredPurchased = counts[9];
        unansweredTotal = counts[10];
        longestStreak = counts[11];
        category_state_status_id = counts[12];
        category_state_number = counts[13];
        category_state_longest_streak = counts[14];
        // Uses CategoryState's class loader so that the nested state can be rebuilt; a state
        // written as null reads back as null.
        categoryState = parcel.readParcelable(CategoryState.class.getClassLoader());
        subcategoryInfos = parcel.createTypedArrayList(CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(sortOrder);
        dest.writeInt(purchaseOrderId);
        dest.writeInt(purchased ? 1 : 0);
        dest.writeLong(time);
        // The position of each value in this array is the index the Parcel constructor reads it
        // from.
        dest.writeIntArray(new int[]{correct, incorrect, red, yellow, green, saved, savedRed, savedYellow,
                savedGreen, unansweredPurchased, unansweredTotal, longestStreak, category_state_status_id,
                category_state_number, category_state_longest_streak});
        dest.writeParcelable(categoryState, flags);
        dest.writeTypedList(subcategoryInfos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CategoryInfo> CREATOR = new Creator<CategoryInfo>() {
        @Override
        public CategoryInfo createFromParcel(Parcel source) {
            return new CategoryInfo(source);
        }

        @Override
        public CategoryInfo[] newArray(int size) {
            return new CategoryInfo[size];
        }
    };

    /**
     * A category that no purchase order sells is open to everyone, within the day's rate limit.
     */
    public boolean isPurchaseOrderFree(Context context) {
        // Example: purchaseOrderId 0 with rateLimited false gives true. The same category after
        // rateLimited is set gives false, and any category with a purchase order gives false. The
        // context is not used.
        return purchaseOrderId == 0 && !rateLimited;
    }

    /**
     * Whether the active user bought the purchase order that sells the category.
     */
    public boolean isPurchaseOrderPremiumPurchased() {
        // Example: purchaseOrderId 12 with purchased true gives true, while purchaseOrderId 0
        // gives false even when purchased is true.
        return purchaseOrderId != 0 && purchased;
    }

    @Override
    public String toString() {
        return "CategoryInfo(id: " + id + ", name: " + name + ")";
    }
}
