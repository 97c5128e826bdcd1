package com.qualadex.android;

import android.content.Context;

import androidx.annotation.Nullable;

import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.UserAsset;

import java.util.ArrayList;

/**
 * The daily question limit for users who have not paid (product vars "rate_limit_enabled" and
 * "rate_limit_questions_per_day"): once a free user has answered that many questions today, free
 * question categories count as locked until tomorrow.
 */
public final class RateLimitHelper {

    private static final String KEY_ENABLED = "rate_limit_enabled";
    private static final String KEY_QUESTIONS_PER_DAY = "rate_limit_questions_per_day";

    private RateLimitHelper() {
    }

    public static boolean isRateLimitEnabled(Context context) {
        // The limit is off unless the product var is set to true.
        if (!AssetHelper.loadProductVar(context, KEY_ENABLED, false)) {
            return false;
        }
        UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        // A user with no local record counts as unpaid and is limited.
        return userAsset == null || !userAsset.isPaid();
    }

    /**
     * Marks the categories as rate limited when the limit applies to the destination's questions and
     * today's answers have reached it.
     */
    public static void checkRateLimit(Context context, @Nullable String navigationDestination,
                                      ArrayList<CategoryInfo> categoryInfos) {
        // Attachments and learning modules are never limited. The && short-circuits, so answers
        // are counted only when the limit is enabled.
        boolean limited = !NavigationDestination.isAttachment(navigationDestination)
                && !NavigationDestination.isLearningModule(navigationDestination) && isRateLimitEnabled(context)
                && getQuestionsLeftToday(context) == 0;
        // Every category gets the same flag, which also clears an earlier true.
        for (CategoryInfo categoryInfo : categoryInfos) {
            categoryInfo.rateLimited = limited;
        }
    }

    /**
     * How many more questions the day's limit allows (none below zero).
     */
    public static int getQuestionsLeftToday(Context context) {
        // Counts are keyed by formatted date. A missing entry means nothing has been answered
        // today.
        Integer answeredToday = AssetHelper.loadQuestionsAnsweredCounts(context.getContentResolver(), null)
                .get(QuestionsAnsweredCountState.getFormattedDate(System.currentTimeMillis()));
        // The float var is truncated. Unset gives 0, so an enabled limit with no count blocks at
        // once. For example, a limit of 10 with 12 answered gives 0.
        int limit = (int) AssetHelper.loadProductVar(context, KEY_QUESTIONS_PER_DAY, 0f);
        return Math.max(0, limit - (answeredToday == null ? 0 : answeredToday));
    }
}
