package com.qualadex.android.model

/**
 * The categories of a screen with the totals over all of them.
 */
class CategoryInfoHolder {
    /**
     * The totals are plain fields, not computed from categoryInfoList, so they change only when
     * assigned.
     */
    var categoryInfoList = ArrayList<CategoryInfo>()
    var allTime = 0L
    var allCorrectTotal = 0
    var allIncorrectTotal = 0
    var allRedTotal = 0
    var allYellowTotal = 0
    var allGreenTotal = 0
    var allSavedTotal = 0
    var allUnansweredTotal = 0
    var allLongestStreak = 0
    var quizTotal = 0
    var quizCompleted = 0
}
