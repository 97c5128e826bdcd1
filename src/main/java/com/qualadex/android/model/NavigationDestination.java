/*
 * Sorts navigation destination strings into kinds with static checks, and never creates an
 * instance. Each kind check accepts both the list destination and its categories form. Each check
 * compares with the literal first, so a null destination gives false rather than throwing.
 */
package com.qualadex.android.model;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The navigation destinations of navigation items, and the kinds of content they open.
 */
public final class NavigationDestination {

    /**
     * Exact, case-sensitive names. A destination outside this set and without the internal_ prefix
     * is reported unsupported by isSupported.
     */
    private static final Set<String> SUPPORTED = new HashSet<>(Arrays.asList(
            "home", "dashboard", "flashcards", "flashcard_categories", "terminology", "term_categories",
            "attachments", "attachment_categories", "learning_modules", "learning_module_categories",
            "quizzes", "quiz_categories", "scenario_categories", "progress", "progress_grouping",
            "messages", "topic", "user_account"));

    private NavigationDestination() {
    }

    public static boolean isHome(String destination) {
        return "home".equals(destination);
    }

    public static boolean isDashboard(String destination) {
        return "dashboard".equals(destination);
    }

    public static boolean isAttachment(String destination) {
        return "attachments".equals(destination) || "attachment_categories".equals(destination);
    }

    public static boolean isPlainPracticeQuestion(String destination) {
        return "flashcards".equals(destination) || "flashcard_categories".equals(destination);
    }

    public static boolean isTerminology(String destination) {
        return "terminology".equals(destination) || "term_categories".equals(destination);
    }

    public static boolean isLearningModule(String destination) {
        return "learning_modules".equals(destination) || "learning_module_categories".equals(destination);
    }

    /**
     * Whether the app has a screen for the destination (internal destinations always open one).
     */
    public static boolean isSupported(Context context, String destination) {
        // null gives false. The prefix check is case-sensitive, so "internal_x" passes, while
        // "Internal_x" passes only if it is in the set.
        return destination != null && (destination.startsWith("internal_") || SUPPORTED.contains(destination));
    }
}
