package com.qualadex.android;

import android.content.Context;

/**
 * The user's study goal: how many questions a day they mean to answer (product var
 * "study_goal_questions_per_day", 20 when the server sets none).
 */
public final class StudyGoalHelper {

    private StudyGoalHelper() {
    }

    public static int getUserStudyGoal(Context context) {
        return (int) AssetHelper.loadProductVar(context, "study_goal_questions_per_day", 20f);
    }
}
