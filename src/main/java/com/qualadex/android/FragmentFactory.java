package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Collections;

import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.ScreenActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.fragment.LessonReviewFragment;
import com.qualadex.android.fragment.CategoriesFragment;
import com.qualadex.android.fragment.CustomQuizBuilderStepThreeFragment;
import com.qualadex.android.fragment.MessagesFragment;
import com.qualadex.android.fragment.ProfileAdditionalSettingsFragment;
import com.qualadex.android.fragment.ProfileFragment;
import com.qualadex.android.fragment.ProfileNameEditFragment;
import com.qualadex.android.fragment.ProfileNotificationsFragment;
import com.qualadex.android.fragment.ProgressFragment;
import com.qualadex.android.fragment.SearchFragment;
import com.qualadex.android.fragment.UpgradeFragment;
import com.qualadex.android.fragment.WidgetQuestionOfTheDayFragment;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.PurchaseOrderAsset;

/**
 * Opens the screen of a navigation item's destination. Each screen joins {@link #setFragment} as it
 * comes into the app (the user account in its sign-in and profile modes; decks, cards, attachments,
 * flashcards, topics and a category's flashcards open the study pager; the category and
 * attachment lists open in ScreenActivity); a destination with no screen opens nothing.
 */
public final class FragmentFactory {

    public static final String DESTINATION_UPGRADE = "internal_upgrade";
    public static final String KEY_UPGRADE_SOURCE = "key_upgrade_source";
    public static final String KEY_UPGRADE_SOURCE_ID = "key_upgrade_source_id";
    public static final String KEY_UPGRADE_SOURCE_NAME = "key_upgrade_source_name";
    public static final String KEY_PURCHASE_ORDER_ID = "key_purchase_order_id";
    public static final String KEY_USER_ACTION = "key_user_action";
    public static final String KEY_MESSAGE = "key_message";
    public static final int REQUEST_CODE_USER_ACCOUNT = 71;
    public static final int USER_ACTION_SIGN_IN = 100;
    public static final String KEY_EXTRA_NAVIGATION_DESTINATION = "key_extra_navigation_destination";
    public static final String DESTINATION_LESSON = "internal_lesson";
    public static final String DESTINATION_LESSON_REVIEW = "internal_lesson_review";
    public static final String DESTINATION_CUSTOM_QUIZ = "internal_custom_quiz";
    public static final String DESTINATION_USER_QUIZ_QUIZ_STYLE = "internal_user_quiz_item_quiz_style";
    public static final String DESTINATION_USER_QUIZ_QUESTIONS_STYLE = "internal_user_quiz_item_questions_style";
    /** The request code whose result BaseActivity opens as the created quiz. */
    public static final int REQUEST_CODE_CUSTOM_QUIZ = 74;

    private FragmentFactory() {
    }

    /**
     * Opens the item's destination; the first matching branch wins. A "user_account" item with
     * neither user action, or any destination not listed, opens nothing and is only logged.
     */
    public static void setFragment(Activity activity, NavigationItemAsset navigationItemAsset) {
        String destination = navigationItemAsset.getNavigationDestination();
        // getInt gives 0 when no action is set, which matches neither account action.
        int userAction = navigationItemAsset.getExtraBundle().getInt(KEY_USER_ACTION);
        if ("home".equals(destination)) {
            // Home drops this item and starts in a cleared task, so nothing is left behind it.
            startHomeActivity(activity, new Intent(), null, null);
        } else if ("dashboard".equals(destination)) {
            activity.startActivity(withExtras(new Intent(activity, HomeActivity.class), navigationItemAsset, null));
        } else if ("user_account".equals(destination) && userAction == USER_ACTION_SIGN_IN) {
            startUserAccountActivityForResults(activity, new Intent(), navigationItemAsset, null, userAction);
        } else if ("user_account".equals(destination) && userAction == UserAccountActivity.USER_ACTION_PROFILE) {
            activity.startActivity(withExtras(new Intent(activity, UserAccountActivity.class), navigationItemAsset, null));
        } else if (DESTINATION_CUSTOM_QUIZ.equals(destination)) {
            // Started for a result so the created quiz can come back to this activity under
            // REQUEST_CODE_CUSTOM_QUIZ.
            activity.startActivityForResult(withExtras(new Intent(activity, ScreenActivity.class), navigationItemAsset, null),
                    REQUEST_CODE_CUSTOM_QUIZ);
        } else if (ProfileFragment.DESTINATION_NAME_EDIT.equals(destination)
                || ProfileFragment.DESTINATION_NOTIFICATIONS.equals(destination)
                || ProfileFragment.DESTINATION_ADDITIONAL_SETTINGS.equals(destination)) {
            // A profile screen opens over the profile; from elsewhere (the dashboard's theme tip) on a screen of its own.
            if (activity.findViewById(R.id.screen) != null) {
                // A screen container means this activity can take the fragment in place, with back
                // returning to the profile.
                commitFragment(((FragmentActivity) activity).getSupportFragmentManager(), createScreenFragment(navigationItemAsset));
            } else {
                activity.startActivity(withExtras(new Intent(activity, ScreenActivity.class), navigationItemAsset, null));
            }
        } else if (DESTINATION_LESSON_REVIEW.equals(destination) || "progress".equals(destination)
                || "progress_grouping".equals(destination) || DESTINATION_UPGRADE.equals(destination)
                || CatalogHelper.DESTINATION_CATALOG_UPGRADE.equals(destination)
                || MessagesFragment.DESTINATION_MESSAGES.equals(destination) || isCategoryList(destination)
                || Utils.DESTINATION_SEARCH.equals(destination)) {
            activity.startActivity(withExtras(new Intent(activity, ScreenActivity.class), navigationItemAsset, null));
        } else if (Utils.DESTINATION_DECK.equals(destination)) {
            // Card id 0 starts the deck at its first card.
            startDeck(activity, navigationItemAsset, navigationItemAsset.getResourceId(), 0);
        } else if (Utils.DESTINATION_CARD.equals(destination)) {
            CardAsset cardAsset = AssetHelper.loadCard(activity, navigationItemAsset.getResourceId());
            // When no card loads, nothing opens.
            if (cardAsset != null) {
                startDeck(activity, navigationItemAsset, cardAsset.getDeckId(), cardAsset.getId());
            }
        } else if (MediaHelper.DESTINATION_ATTACHMENTS.equals(destination)) {
            ArrayList<Asset> attachments = new ArrayList<>();
            int index = 0;
            int[] ids = navigationItemAsset.getExtraBundle().getIntArray(MediaHelper.KEY_ATTACHMENT_IDS);
            // Without a list of ids, the item's own attachment is shown alone.
            for (int id : ids == null ? new int[]{navigationItemAsset.getResourceId()} : ids) {
                AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(activity, id);
                if (attachmentAsset != null) {
                    // The index counts only attachments that loaded, so missing ones before it
                    // don't shift it. With ids [5, 7, 9], 5 missing and resource 9, paging starts
                    // at 1; if the item's own attachment is missing it starts at 0.
                    index = id == navigationItemAsset.getResourceId() ? attachments.size() : index;
                    attachments.add(attachmentAsset);
                }
            }
            startViewPagerActivity(activity, navigationItemAsset, attachments, index);
        } else if (WidgetQuestionOfTheDayFragment.DESTINATION_QUESTION_OF_THE_DAY.equals(destination)) {
            // Like the single flashcard and topic below, nothing opens when no asset loads.
            startViewPagerActivity(activity, navigationItemAsset,
                    AssetHelper.loadQuestionOfTheDayFlashcard(activity, navigationItemAsset.getResourceId()));
        } else if ("flashcard".equals(destination)) {
            startViewPagerActivity(activity, navigationItemAsset,
                    AssetHelper.loadFlashcard(activity, navigationItemAsset.getResourceId(), 0, false, false, false, false));
        } else if ("topic".equals(destination)) {
            startViewPagerActivity(activity, navigationItemAsset, AssetHelper.loadTopicAsset(activity, navigationItemAsset.getResourceId()));
        } else if ("category".equals(destination)
                && "flashcards".equals(navigationItemAsset.getExtraBundle().getString(KEY_EXTRA_NAVIGATION_DESTINATION))
                // A user quiz is the category of its questions.
                || DESTINATION_USER_QUIZ_QUIZ_STYLE.equals(destination) || DESTINATION_USER_QUIZ_QUESTIONS_STYLE.equals(destination)) {
            // && binds before ||, so a "category" item opens here only when its extra is
            // "flashcards", while both user quiz destinations always do.
            startViewPagerActivity(activity, navigationItemAsset,
                    new ArrayList<>(AssetHelper.loadCategoryFlashcards(activity, navigationItemAsset.getResourceId())), 0);
        } else {
            Debug.v("No screen for destination %s (resource %d)", destination, navigationItemAsset.getResourceId());
        }
    }

    /**
     * Studies the given flashcards (a lesson's) in the study pager, from the card that the progress
     * meter's data is at.
     */
    public static void setFragment(Activity activity, NavigationItemAsset navigationItemAsset,
                                   ArrayList<FlashcardAsset> flashcardAssets, ProgressMeterData progressMeterData) {
        // progressMeterData must not be null; its index is the first page shown. An empty list
        // opens nothing.
        startViewPagerActivity(activity, navigationItemAsset, new ArrayList<>(flashcardAssets), progressMeterData.getIndex());
    }

    /**
     * The fragment of a destination that shows as a screen of its own: the lesson review, progress,
     * the (catalog) upgrade screen, a profile screen, the custom quiz builder, or the messages.
     */
    public static Fragment createScreenFragment(NavigationItemAsset navigationItemAsset) {
        String destination = navigationItemAsset.getNavigationDestination();
        if (DESTINATION_LESSON_REVIEW.equals(destination)) {
            return LessonReviewFragment.newInstance(navigationItemAsset);
        } else if (DESTINATION_UPGRADE.equals(destination) || CatalogHelper.DESTINATION_CATALOG_UPGRADE.equals(destination)) {
            return UpgradeFragment.newInstance(navigationItemAsset);
        } else if (MessagesFragment.DESTINATION_MESSAGES.equals(destination)) {
            return MessagesFragment.newInstance(navigationItemAsset);
        } else if (DESTINATION_CUSTOM_QUIZ.equals(destination)) {
            return CustomQuizBuilderStepThreeFragment.newInstance(navigationItemAsset);
        } else if (ProfileFragment.DESTINATION_NAME_EDIT.equals(destination)) {
            return ProfileNameEditFragment.newInstance(navigationItemAsset);
        } else if (ProfileFragment.DESTINATION_NOTIFICATIONS.equals(destination)) {
            return ProfileNotificationsFragment.newInstance(navigationItemAsset);
        } else if (ProfileFragment.DESTINATION_ADDITIONAL_SETTINGS.equals(destination)) {
            return ProfileAdditionalSettingsFragment.newInstance(navigationItemAsset);
        } else if (isCategoryList(destination)) {
            return CategoriesFragment.newInstance(navigationItemAsset);
        } else if (Utils.DESTINATION_SEARCH.equals(destination)) {
            return SearchFragment.newInstance(navigationItemAsset);
        }
        // Anything not named above, "progress" and "progress_grouping" among them, gets the
        // progress screen.
        return ProgressFragment.newInstance(navigationItemAsset);
    }

    /**
     * The destinations that CategoriesFragment lists: a category type's categories, or attachments.
     */
    private static boolean isCategoryList(String destination) {
        // Shared by setFragment and createScreenFragment, so the two always agree on which
        // destinations list categories.
        return NavigationDestination.isPlainPracticeQuestion(destination) || NavigationDestination.isAttachment(destination);
    }

    /**
     * Shows the fragment in place of the screen's current one; back returns to that one.
     */
    public static void commitFragment(FragmentManager fragmentManager, Fragment fragment) {
        // commit() applies the change later, not at once, and throws IllegalStateException once
        // the activity has saved its state.
        fragmentManager.beginTransaction().replace(R.id.screen, fragment).addToBackStack(null).commit();
    }

    /**
     * Pages through a deck's cards (what each points at), from the given card (the first for 0).
     */
    private static void startDeck(Activity activity, NavigationItemAsset navigationItemAsset, int deckId, int cardId) {
        ArrayList<Asset> assets = new ArrayList<>();
        int index = 0;
        for (CardAsset cardAsset : AssetHelper.loadCardAssets(activity, deckId)) {
            if (cardAsset.getAsset() != null) {
                // The index counts only cards with an asset; when the given card has none or isn't
                // in the deck, paging starts at 0.
                index = cardAsset.getId() == cardId ? assets.size() : index;
                assets.add(cardAsset.getAsset());
            }
        }
        startViewPagerActivity(activity, navigationItemAsset, assets, index);
    }

    private static void startViewPagerActivity(Activity activity, NavigationItemAsset navigationItemAsset, @Nullable Asset asset) {
        if (asset != null) {
            // The list is an ArrayList because the pager's assets go into the bundle with
            // putParcelableArrayList.
            startViewPagerActivity(activity, navigationItemAsset, new ArrayList<>(Collections.singletonList(asset)), 0);
        }
    }

    /**
     * Opens the study pager over the assets at the given index; with no assets there is nothing to
     * open.
     */
    private static void startViewPagerActivity(Activity activity, NavigationItemAsset navigationItemAsset,
                                               ArrayList<Asset> assets, int index) {
        if (assets.isEmpty()) {
            return;
        }
        Intent intent = withExtras(new Intent(activity, ViewPagerActivity.class), navigationItemAsset, null)
                .putExtra(ViewPagerActivity.KEY_INDEX, index);
        // The assets go into the "key_intent_extra" bundle beside the navigation item, under
        // "key_assets".
        intent.getBundleExtra("key_intent_extra").putParcelableArrayList("key_assets", assets);
        activity.startActivity(intent);
    }

    /**
     * Opens the user account screen for a result (request 71; cancelling it closes the app).
     *
     * @param intent the intent that led here, whose extras the screen keeps (not its flags, action or categories)
     * @param navigationItemAsset the account item to open it with, or null for a new one
     * @param message what to tell the user there, if anything
     * @param userAction 100 to sign in, 106 for the profile
     */
    public static void startUserAccountActivityForResults(Activity activity, Intent intent,
                                                          @Nullable NavigationItemAsset navigationItemAsset,
                                                          @Nullable String message, int userAction) {
        NavigationItemAsset account = navigationItemAsset != null ? navigationItemAsset
                : Utils.createNavigationItem("user_account", 0, null);
        // A passed item is changed in place: its user action becomes userAction.
        account.getExtraBundle().putInt(KEY_USER_ACTION, userAction);
        // The passed intent's extras are copied first, so the navigation item and message set
        // after them replace any under the same keys.
        activity.startActivityForResult(withExtras(new Intent(activity, UserAccountActivity.class).putExtras(intent), account,
                message), REQUEST_CODE_USER_ACCOUNT);
    }

    /**
     * Opens the home screen as the only screen of the app.
     */
    public static void startHomeActivity(Activity activity, Intent intent, @Nullable NavigationItemAsset navigationItemAsset,
                                         @Nullable String message) {
        // Copying the passed intent keeps its action, data and extras; setClass retargets it to
        // HomeActivity, and the two flags leave home the only activity in a new task.
        activity.startActivity(withExtras(new Intent(intent).setClass(activity, HomeActivity.class), navigationItemAsset, message)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    private static Intent withExtras(Intent intent, @Nullable NavigationItemAsset navigationItemAsset, @Nullable String message) {
        Bundle extras = new Bundle();
        // A null item or message is still put under its key, as null.
        extras.putParcelable("key_navigation_item_asset", navigationItemAsset);
        return intent.putExtra("key_intent_extra", extras).putExtra(KEY_MESSAGE, message);
    }

    /**
     * Opens the upgrade screen from anywhere.
     */
    public static void showUpgradeScreen(Context context) {
        // Opened from the upgrade button, with no locked item to name and no order to offer.
        showUpgradeScreen(context, null, context.getString(R.string.property_upgrade_screen_source_upgrade_button), null, null);
    }

    /**
     * Opens the upgrade screen from a locked item (its id), telling it where the user came from.
     */
    public static void showUpgradeScreen(Context context, String source, String sourceId) {
        showUpgradeScreen(context, null, source, sourceId, null);
    }

    /**
     * Opens the upgrade screen, telling it where the user came from (for analytics) and, when given,
     * which purchase order to offer.
     */
    public static void showUpgradeScreen(Context context, @Nullable PurchaseOrderAsset purchaseOrderAsset, String source,
                                         @Nullable String sourceId, @Nullable String sourceName) {
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination(DESTINATION_UPGRADE);
        Bundle extras = navigationItemAsset.getExtraBundle();
        extras.putString(KEY_UPGRADE_SOURCE, source);
        extras.putString(KEY_UPGRADE_SOURCE_ID, sourceId);
        extras.putString(KEY_UPGRADE_SOURCE_NAME, sourceName);
        // With no order, KEY_PURCHASE_ORDER_ID stays unset and getInt would read 0.
        if (purchaseOrderAsset != null) {
            extras.putInt(KEY_PURCHASE_ORDER_ID, purchaseOrderAsset.getId());
        }
        // context must be an Activity; any other Context throws ClassCastException.
        setFragment((Activity) context, navigationItemAsset);
    }
}
