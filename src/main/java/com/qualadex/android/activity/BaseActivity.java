/*
 * Serves as the shared base for the app's screens. onCreate inflates the subclass layout, reads
 * the navigation item and asset list from the launching intent, and sets up the toolbar. When the
 * subclass opts in and the assistant is available, it also hosts the Mira assistant fragment in a
 * sliding side panel, fed by a lifecycle-scoped shared view model. A local broadcast receiver,
 * registered in onResume and unregistered in onPause, turns sync and upgrade broadcasts into a
 * blocking upgrading dialog, an upgrade screen or a sign-in request. Back presses are tried in a
 * fixed order: fullscreen HTML5 video, the assistant history panel, the assistant panel, the
 * fragment back stack, and finally finishing the activity. Most methods depend on fields that
 * onCreate assigns, such as mFragmentManager and mCoordinatorLayout, so they must not run before
 * it.
 */
package com.qualadex.android.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.webkit.WebChromeClient;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.net.UriKt;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.CatalogHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserUtils;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.assistant.Mira;
import com.qualadex.android.assistant.database.model.MessageData;
import com.qualadex.android.assistant.fragment.MiraFragment;
import com.qualadex.android.assistant.viewmodel.MiraSharedViewModel;
import com.qualadex.android.assistant.viewmodel.MiraViewModelFactory;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.dialog.LoadingDialogFragment;
import com.qualadex.android.model.AiEventAsset;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.ui.CustomBaseLayout;
import com.qualadex.android.ui.CustomCoordinatorLayout;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subclasses supply the layout through getContentView and can override supportsAiAssistant and
 * displayToolbarTitle to change what onCreate and setToolbarTitle do; the layout ids looked up
 * here (base_layout, coordinator_layout, app_bar, toolbar, the mira_* and video ids) are optional,
 * and each is null-checked or only touched by the assistant and video paths that need it.
 */
public abstract class BaseActivity extends AppCompatActivity implements MiraFragment.BackdropListener {

    public static final String ARGS_SPLASH_RESULTS = "args_splash_results";

    private AppBarLayout mAppBarLayout;
    /**
     * Created once in onCreate, then registered on every resume and unregistered on every pause
     * with LocalBroadcastManager, so it only reacts while the activity is in the foreground.
     */
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Stays null when the subclass layout has no view with id base_layout; onResume checks for
     * that before asking it to check the upgrade button.
     */
    @Nullable
    private CustomBaseLayout mCustomBaseLayout;
    /**
     * Assigned only by setupToolbar when the layout contains an app bar; while it is null, the
     * title and Up-indicator setters do nothing.
     */
    private ActionBar mActionBar;
    /**
     * Non-null exactly while this activity is showing the upgrading dialog;
     * showAppIsUpgradingDialog uses it to avoid showing a second copy and to know whether there is
     * anything to dismiss.
     */
    private LoadingDialogFragment mLoadingDialog;
    /**
     * Holds the flag last passed to showAppIsUpgradingDialog; onPause always resets it to false.
     */
    private boolean mContentUpdateInProgress;
    /**
     * Wall-clock milliseconds taken in onResume and handed to Analytics.flush in onPause, so each
     * flush covers one foreground span.
     */
    private long mResumeTime;

    protected Context mContext;
    protected CoordinatorLayout mCoordinatorLayout;
    protected FragmentManager mFragmentManager;
    /**
     * Never null after onCreate: becomes an empty list when the intent carries no assets.
     */
    protected ArrayList<Asset> mAssets;
    protected MaterialToolbar mToolbar;
    /**
     * Never null after onCreate: becomes a blank NavigationItemAsset when the intent carries none.
     */
    protected NavigationItemAsset mNavigationItemAsset;
    /**
     * Created in onCreate only when supportsAiAssistant returns true; otherwise it stays null,
     * which is why onResume null-checks it.
     */
    protected MiraSharedViewModel mMiraSharedViewModel;

    // ==============================================================================================
    // Abstract methods
    // ==============================================================================================

    public abstract int getContentView();

    // ==============================================================================================
    // Private methods
    // ==============================================================================================

    private void addMiraFragment() {
        // Uses replace rather than add, so any fragment already in mira_container, including one
        // the fragment manager restored after recreation, is swapped out and only one assistant
        // fragment remains; it is built from a blank navigation item.
        Debug.v();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        Fragment miraFragment = MiraFragment.newInstance(navigationItemAsset);

        mFragmentManager.beginTransaction()
                .replace(R.id.mira_container, miraFragment)
                .commit();
    }

    /**
     * Hides the status and navigation bars in immersive mode so the fullscreen video overlay
     * covers the whole screen; showSystemUi puts the bars back once the video is closed.
     */
    @SuppressWarnings("deprecation")
    private void hideSystemUi() {
        Debug.v();
        int flags = View.SYSTEM_UI_FLAG_IMMERSIVE |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Returns true on the splash screen and on the user-account screen unless that screen was
     * opened for the profile action. The broadcast receiver uses it so a re-authentication request
     * never opens sign-in on top of a sign-in flow.
     */
    private boolean isUserAuthenticating() {
        Debug.v();
        boolean isSplashActivity = mContext instanceof SplashActivity;
        boolean isUserAccountActivity = mContext instanceof UserAccountActivity;
        boolean isProfileAction = false;
        if (isUserAccountActivity) {
            Bundle bundle = mNavigationItemAsset.getExtraBundle();
            // A bundle without this key yields 0 from getInt, which counts as authenticating
            // unless USER_ACTION_PROFILE is itself 0.
            int userAction = bundle.getInt("key_user_action");
            if (userAction == UserAccountActivity.USER_ACTION_PROFILE) {
                isProfileAction = true;
            }
        }
        Debug.v("Splash: %b, UserAccount: %b, Profile: %b", isSplashActivity, isUserAccountActivity,
                isProfileAction);
        // Example: UserAccountActivity opened with the profile action gives false, so a
        // session-expired broadcast can still push sign-in over the profile screen; SplashActivity
        // always gives true.
        boolean userIsAuthenticating = isSplashActivity || (isUserAccountActivity && !isProfileAction);
        Debug.v("userIsAuthenticating: %b", userIsAuthenticating);
        return userIsAuthenticating;
    }

    /**
     * Does nothing when the container is empty. Otherwise it drops an assistant fragment that the
     * fragment manager restored from saved state after the assistant stopped being available.
     */
    private void removeMiraFragment() {
        Debug.v();
        Fragment miraFragment = mFragmentManager.findFragmentById(R.id.mira_container);
        if (miraFragment != null) {
            mFragmentManager.beginTransaction()
                    .remove(miraFragment)
                    .commit();
        }
    }

    /**
     * Both observers are bound to this activity's lifecycle, so they only deliver while it is
     * started and are removed when it is destroyed. Each handler reports back to the view model
     * once it has acted on a non-null message.
     */
    private void setupMiraObservers() {
        Debug.v();
        mMiraSharedViewModel.getPendingInAppMessage()
                .observe(this, message -> {
                    if (message != null)  {
                        showInAppMessageDialog(message);
                        mMiraSharedViewModel.onInAppMessageShown();
                    }
                });

        mMiraSharedViewModel.getActionableMessageEvent()
                .observe(this, message -> {
                    Debug.v();
                    if (message != null) {

                        // The action string is parsed as a URI and mapped to a navigation item. If
                        // the URI maps to nothing, no screen opens, but the message is still
                        // marked handled and the event consumed below.
                        if (message.getAction() != null && !message.getAction().isEmpty()) {
                            Uri uri = UriKt.toUri(message.getAction());

                            NavigationItemAsset navigationItemAsset = Utils.getNavigationItemAssetFromUri(this, uri);
                            if (navigationItemAsset != null) {
                                FragmentFactory.setFragment(this, navigationItemAsset);
                            }
                        }
                        mMiraSharedViewModel.markActionAsHandled(message.getId());
                        mMiraSharedViewModel.onActionEventConsumed();
                    }
                });
    }

    /**
     * Stores the flag first, so isUpdateInProgress reflects the call. Cases: in progress with no
     * dialog, create and show one; in progress with a dialog, do nothing; not in progress with a
     * dialog, cancel it, clear the field and reset the activity if allowed; not in progress with
     * no dialog, do nothing. A reset therefore only happens after this activity had shown the
     * dialog.
     */
    @SuppressLint("ApplySharedPref")
    private void showAppIsUpgradingDialog(boolean contentUpdateInProgress, boolean allowRestart) {
        Debug.v("contentUpdateInProgress: %s, allowRestart: %b", contentUpdateInProgress, allowRestart);
        mContentUpdateInProgress = contentUpdateInProgress;
        if (isUpdateInProgress()) {
            // Show the upgrading dialog if not already visible
            if (mLoadingDialog == null) {
                mLoadingDialog = LoadingDialogFragment.newInstance(getString(R.string.app_is_upgrading));
                mLoadingDialog.show((FragmentActivity) mContext);
            }
        } else if (mLoadingDialog != null) {
            // Dismiss the upgrading dialog
            mLoadingDialog.cancel();
            mLoadingDialog = null;
            if (allowRestart) {
                // Reset the activity
                UserUtils.resetActivity(this);
            }
        }
    }

    /**
     * The positive button tells the view model to open the message and then slides the assistant
     * panel in; the negative button only closes the dialog.
     */
    private void showInAppMessageDialog(MessageData message) {
        Debug.v("message id: %s", message.getId());
        new CustomDialogFragment.Builder(mContext)
                .setSubTitle(message.getTitle())
                .setPositiveButton(R.string.assistant_in_app_message_show_me, (dlg, btn) -> {
                    Debug.v();
                    mMiraSharedViewModel.openToMessage(message.getId());
                    openMira();
                })
                .setNegativeButton(R.string.assistant_in_app_message_dismiss, (dlg, btn) -> {
                    Debug.v();
                })
                .create().show();

        // Make sure we clear the notification from the user's Notifications
        if (message.getAi_event_id() != null) {
            Debug.v("Canceling notification for message ID: %d", message.getAi_event_id());
            // Removes the system notification posted under the same numeric id as the message's ai
            // event, so the message is not shown both here and in the notification shade.
            NotificationManagerCompat.from(mContext).cancel(message.getAi_event_id().intValue());
        }
    }

    /**
     * Replaces all system UI flags with LAYOUT_STABLE alone, which clears the immersive,
     * fullscreen and hide-navigation flags set by hideSystemUi.
     */
    @SuppressWarnings("deprecation")
    private void showSystemUi() {
        Debug.v();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    // ==============================================================================================
    // Public methods
    // ==============================================================================================

    @SuppressWarnings("UnusedReturnValue")
    public boolean onUpPressed() {
        // Sends toolbar Up through the back dispatcher, so Up walks the same chain as the system
        // back press registered in onCreate. It always returns true, so the menu provider reports
        // the home item as handled.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    /**
     * Subclasses return false to keep the action bar title blank; setToolbarTitle still tags the
     * screen for analytics in that case.
     */
    public boolean displayToolbarTitle() {
        return true;
    }

    /**
     * Treats the work as in progress when either stored sync flag is true. Example:
     * SYNC_PRIORITY_ASSETS true and SYNC_FORCED_CONTENT_UPDATE false shows the dialog; once both
     * read false on a later broadcast or resume, the dialog is dismissed and, because allowRestart
     * is true here, the activity is reset.
     */
    public void checkForSyncUpgradeDialogStatus() {
        Debug.v();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean mandatoryContentUpgrade = prefs.getBoolean("SYNC_FORCED_CONTENT_UPDATE", false);

        boolean priorityUpgradeRequired = prefs.getBoolean("SYNC_PRIORITY_ASSETS", false);
        boolean contentUpdateInProgress = mandatoryContentUpgrade || priorityUpgradeRequired;

        // Upgrading dialog actions
        showAppIsUpgradingDialog(contentUpdateInProgress, true);
    }

    /**
     * Over 300 ms, slides the panel right by its own width while the scrim fades from opaque to
     * clear. The views are set to GONE only when the animation ends, so they stay visible while it
     * plays. The fragment is told right away, before the slide finishes. The history panel is not
     * closed here; the scrim click in openMira closes both.
     */
    public void closeMira() {
        Debug.v();
        // The panel is 94% of the screen width, truncated to whole pixels: on a 1080 px wide
        // screen 1080 * 0.94 = 1015.2 becomes 1015 px, matching the width openMira sets.
        int widthOffset = (int) (getResources().getDisplayMetrics().widthPixels * 0.94);

        View miraHolder = findViewById(R.id.mira_holder);
        View miraBackground = findViewById(R.id.mira_background);
        View miraContainer = findViewById(R.id.mira_container);

        // Slide the side panel off-screen. Animate scrim opacity, if applicable
        Animator slideOutPanel = ObjectAnimator.ofFloat(miraContainer, View.TRANSLATION_X,
                0f, (float) widthOffset);
        slideOutPanel.setInterpolator(new FastOutLinearInInterpolator());
        Animator slideOutScrim = ObjectAnimator.ofFloat(miraBackground, View.ALPHA, 1.0f, 0f);
        slideOutScrim.setInterpolator(new FastOutLinearInInterpolator());

        // Make the animation
        AnimatorSet slideOut = new AnimatorSet();
        slideOut.setDuration(300L);
        slideOut.playTogether(slideOutPanel, slideOutScrim);

        // Then, hide them!
        slideOut.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animator) {
                miraContainer.setVisibility(View.GONE);
                miraBackground.setVisibility(View.GONE);
                miraHolder.setVisibility(View.GONE);
            }
        });

        slideOut.start();

        // Notify the fragment that the backdrop was closed
        Fragment fragment = mFragmentManager.findFragmentById(R.id.mira_container);
        if (fragment instanceof MiraFragment) {
            ((MiraFragment) fragment).onBackdropClosed();
        }
    }

    /**
     * Slides the history container off to the right over 300 ms, then hides it and removes its
     * fragment. The scrim click calls this even when no history is open; then the lookup at the
     * end finds nothing and no transaction runs.
     */
    public void closeMiraHistoryFragment() {
        Debug.v();
        int widthOffset = (int) (getResources().getDisplayMetrics().widthPixels * 0.94);

        View historyContainer = findViewById(R.id.mira_history_container);

        // Slide the side panel off-screen
        Animator slideOutPanel = ObjectAnimator.ofFloat(historyContainer, View.TRANSLATION_X, 0f, (float) widthOffset);
        slideOutPanel.setInterpolator(new FastOutLinearInInterpolator());
        slideOutPanel.setDuration(300L);

        // Then, hide it and remove the fragment
        slideOutPanel.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animator) {
                historyContainer.setVisibility(View.GONE);
                // The fragment is looked up and removed only after the slide ends, so its content
                // stays on screen while it moves out.
                Fragment historyFragment = mFragmentManager.findFragmentById(R.id.mira_history_container);
                if (historyFragment != null) {
                    mFragmentManager.beginTransaction()
                            .remove(historyFragment)
                            .commit();
                }
            }
        });

        // Make the animation
        slideOutPanel.start();
    }

    /**
     * Only a ViewPagerActivity has a context asset: the asset at its current index. Example: with
     * 3 assets, index 2 returns the third and index 3 returns null. Every other activity returns
     * null.
     */
    @Override
    @Nullable
    public Asset getContextAsset() {
        if (this instanceof ViewPagerActivity) {
            ViewPagerActivity viewPagerActivity = (ViewPagerActivity) this;
            if (viewPagerActivity.mAssets != null && viewPagerActivity.mAssets.size() > viewPagerActivity.mCurrentIndex) {
                return viewPagerActivity.mAssets.get(viewPagerActivity.mCurrentIndex);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Nullable
    public CoordinatorLayout getCoordinatorLayout() {
        return mCoordinatorLayout;
    }

    @Nullable
    public CustomBaseLayout getCustomBaseLayout() {
        return mCustomBaseLayout;
    }
    
    /**
     * Returns true only when a video overlay was present and removed; the back callback uses that
     * result to consume the press. The overlay's tag holds the callback stored by
     * showHTML5FullscreenVideo, and onCustomViewHidden tells the WebView to leave fullscreen
     * before the overlay is detached.
     */
    public boolean hideHTML5FullscreenVideo() {
        Debug.v();
        boolean successful = false;
        if (mCoordinatorLayout != null) {
            // Find the video container
            View view = mCoordinatorLayout.findViewById(R.id.video_overlay);
            if (view != null) {
                // Stop video playback
                WebChromeClient.CustomViewCallback customViewCallback = (WebChromeClient.CustomViewCallback) view.getTag();
                customViewCallback.onCustomViewHidden();
                mCoordinatorLayout.removeView(view);
                showSystemUi();
                successful = true;
            }
        }
        Debug.v("successful: %b", successful);
        return successful;
    }

    /**
     * Hides the whole app bar layout, not just the toolbar, and uses GONE so the content takes
     * back its space. Does nothing when the layout has no app_bar.
     */
    public void hideToolbar(boolean hide) {
        Debug.v(hide);
        if (mAppBarLayout != null) {
            int visibility = hide ? View.GONE : View.VISIBLE;
            mAppBarLayout.setVisibility(visibility);
        }
    }

    public boolean isUpdateInProgress() {
        return mContentUpdateInProgress;
    }

    /**
     * The unchecked warning comes from casting the serializable analytics extra to HashMap<String,
     * String>; the element types are not checked at runtime.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Debug.v("requestCode: %d, resultCode: %d", requestCode, resultCode);

        switch (requestCode) {
            // The custom quiz questionnaire: OK opens the created quiz and CANCELED logs the
            // abandonment. Other result codes leave the id at 0, so no event is tracked.
            case FragmentFactory.REQUEST_CODE_CUSTOM_QUIZ:
                // Custom quiz questionnaire
                if (data != null) {
                    int resultAnalyticsStringId = 0;
                    Bundle bundle = data.getBundleExtra("key_intent_extra");
                    if (bundle != null) {
                        switch (resultCode) {
                            case RESULT_OK:
                                // The new screen is opened before the analytics event is tracked.
                                // A missing navigation item still records the started event as
                                // long as the analytics properties are present.
                                NavigationItemAsset navigationItemAsset = bundle.getParcelable("key_navigation_item_asset");
                                if (navigationItemAsset != null) {
                                    FragmentFactory.setFragment(this, navigationItemAsset);
                                }
                                resultAnalyticsStringId = R.string.event_started_custom_quiz;
                                break;
                            case RESULT_CANCELED:
                                resultAnalyticsStringId = R.string.event_abandoned_custom_quiz_creation;
                                break;
                        }
                        HashMap<String, String> analyticsProperties = (HashMap<String, String>) bundle.getSerializable("key_analytics_properties");
                        if (resultAnalyticsStringId != 0 && analyticsProperties != null) {
                            Analytics.trackEvent(mContext, getString(resultAnalyticsStringId), analyticsProperties);
                        }
                    }
                }
                break;
            // Catalog questionnaire result. On OK it reads the chosen catalog page from the
            // navigation item's extra bundle, loads that page's app dashboard asset and opens the
            // dashboard by its id; a null at any step stops the chain without a message.
            case 81:
                Debug.v("Catalog Questionnaire");
                if (RESULT_OK == resultCode && null != data) {
                    Bundle bundle = data.getBundleExtra("key_intent_extra");
                    Debug.v("bundle: %s", bundle);
                    // The bundle is not null-checked here, unlike in the custom quiz case.
                    NavigationItemAsset navigationItemAsset = bundle.getParcelable("key_navigation_item_asset");
                    Debug.v("navigationItemAsset: %s", navigationItemAsset);

                    if (null != navigationItemAsset) {
                        // Load the asset based on the ID in the bundle
                        CatalogPageAsset catalogPageAsset = navigationItemAsset.getExtraBundle().getParcelable("key_extra_bundle_asset");
                        Debug.v("catalogPageAsset: %s", catalogPageAsset);

                        if (catalogPageAsset != null) {
                            BaseAsset appDashboardAsset =
                                    AssetHelper.loadCatalogAppDashboardAsset(mContext, catalogPageAsset.getId());
                            Debug.v("appDashboardAsset: %s", appDashboardAsset);

                            if (appDashboardAsset != null) {
                                CatalogHelper.openDashboard((Activity) mContext, appDashboardAsset.getId());
                            }
                        }
                    }
                }
                break;
            // The sign-in: backing out of the started activity closes the whole task, not only this
            // screen.
            case FragmentFactory.REQUEST_CODE_USER_ACCOUNT:
                // Close the app when the user backed out of the activity
                if (resultCode == RESULT_CANCELED) {
                    finishAffinity();
                }
                break;
        }
    }

    /**
     * A static entry point to the private check; the broadcast receiver calls it with
     * BaseActivity.this.
     */
    public static boolean isActivityAuthenticating(BaseActivity activity) {
        return activity.isUserAuthenticating();
    }

    /**
     * The order matters. The context and fragment manager are set first because the assistant
     * setup uses them; views are looked up after setContentView; the view model exists before its
     * observers are attached; and the intent data is parsed before setupToolbar and the receiver,
     * which read mNavigationItemAsset through isUserAuthenticating.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        mContext = this;
        mFragmentManager = getSupportFragmentManager();
        setContentView(getContentView());
        mCustomBaseLayout = findViewById(R.id.base_layout);
        mCoordinatorLayout = findViewById(R.id.coordinator_layout);

        /*
         * Choose dark or light status bar icons so that they stay visible
         * against the current light or dark background.
         * */
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean isDark = currentNightMode == Configuration.UI_MODE_NIGHT_YES;
        // From Android R on, the insets controller changes only the LIGHT_STATUS_BARS bit through
        // the mask: dark mode passes 0 to clear it, light mode sets it. Older versions instead set
        // the whole visibility flag word.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            WindowInsetsController windowInsetsController = getWindow().getInsetsController();
            if (windowInsetsController != null) {
                windowInsetsController.setSystemBarsAppearance(
                        isDark ? 0 : WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                );
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    isDark ? 0 : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            );
        }

        // Does this course support Ai Assistant?
        boolean supportsAiAssistant = supportsAiAssistant();
        Debug.v("Supports Ai Assistant functionality: %b", supportsAiAssistant);
        if (supportsAiAssistant) {
            // Is Ai Assistant on for the user?
            boolean isAvailable = Mira.isAvailable();
            Debug.v("isAvailable: %b", isAvailable);
            if (isAvailable) {
                // Insert Mira Fragment into the ContentView
                addMiraFragment();
            } else {
                // Remove a previously added Mira Fragment
                removeMiraFragment();
            }

            // Setup MiraSharedViewModel
            MiraViewModelFactory factory = new MiraViewModelFactory(getApplication());
            // Scoped to this activity through ViewModelProvider, so the same instance is returned
            // after a configuration change and the observers reattach to it.
            mMiraSharedViewModel = (new ViewModelProvider(this, factory)).get(MiraSharedViewModel.class);
            setupMiraObservers();
        }

        // The navigation item and the asset list travel inside a nested bundle under
        // key_intent_extra; missing values are replaced just below with empty defaults.
        Bundle bundle = this.getIntent().getBundleExtra("key_intent_extra");
        if (bundle != null) {
            mNavigationItemAsset = bundle.getParcelable("key_navigation_item_asset");
            mAssets = bundle.getParcelableArrayList("key_assets");
        }
        if (mNavigationItemAsset == null) {
            mNavigationItemAsset = new NavigationItemAsset();
        }
        if (mAssets == null) {
            mAssets = new ArrayList<>();
        }
        Debug.v("Navigation item: %s, assets: %s", mNavigationItemAsset, mAssets.size());

        // Must follow setContentView, because it looks up the app bar and toolbar in the inflated
        // layout.
        setupToolbar();

        // Only in-process broadcasts from LocalBroadcastManager reach this receiver, and only for
        // the actions added to the filter in onResume.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Debug.v("Broadcast received: %s", intent);
                if (intent.getAction() != null) {
                    switch (intent.getAction()) {
                        case "broadcast_upgrade_screen":
                            Debug.v("Broadcast upgrade screen");
                            FragmentFactory.showUpgradeScreen(mContext);
                            break;
                        case "SYNC_FORCED_CONTENT_UPDATE":
                        case "SYNC_PRIORITY_ASSETS":
                            Debug.v();
                            checkForSyncUpgradeDialogStatus();
                            break;
                        case "com.qualadex.dentalmastery.SYNC_AUTHENTICATE":
                            Debug.v("Re-authenticate user request.");
                            // Skipped while the user is already on the splash or a signing-in
                            // account screen, so sign-in screens do not stack.
                            if (!isActivityAuthenticating(BaseActivity.this)) {
                                // 102: user navigated away
                                int userAction = intent.getIntExtra("key_user_action", 102);
                                // A broadcast without the extra gets 102, which opens sign-in only
                                // if that equals USER_ACTION_SIGN_IN.
                                boolean shouldOpenLogin = (userAction == FragmentFactory.USER_ACTION_SIGN_IN);
                                if (shouldOpenLogin) {
                                    Debug.v("Requested user sign in.");
                                    FragmentFactory.startUserAccountActivityForResults(BaseActivity.this, getIntent(),
                                            null, getString(R.string.ua_message_session_expired_please_sign_back_in),
                                            userAction);
                                }
                            }
                            break;
                    }
                }
            }
        };

        // Tried in order: close a fullscreen video; else, if the assistant is visible, close its
        // history panel when open, otherwise the panel itself; else pop the fragment back stack
        // while it has more than one entry, and finish at one or zero. Example: 2 entries pop to
        // 1, and the next back finishes the activity.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (hideHTML5FullscreenVideo()) {
                    return;
                }

                View miraHolder = findViewById(R.id.mira_holder);
                if (miraHolder != null && miraHolder.getVisibility() == View.VISIBLE) {
                    // If the history fragment is open, we only want to close that, not the whole mira container
                    View historyContainer = findViewById(R.id.mira_history_container);
                    if (historyContainer != null && historyContainer.getVisibility() == View.VISIBLE) {
                        closeMiraHistoryFragment();
                        return;
                    }
                    closeMira();
                } else {
                    int count = mFragmentManager.getBackStackEntryCount();
                    Debug.v("count: %d", count);
                    if (count > 1) {
                        mFragmentManager.popBackStackImmediate();
                    } else {
                        finish();
                    }
                }
            }
        };
        // Registered with this activity as lifecycle owner, so the dispatcher only uses the
        // callback while the activity is started.
        getOnBackPressedDispatcher().addCallback(this, callback);

        // Bound to the activity lifecycle. Only the home (Up) item is handled; returning false for
        // every other item leaves it for other handlers.
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // No menu items are added; the provider only handles menu item presses.
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                Debug.v();

                int itemId = menuItem.getItemId();

                if (itemId == android.R.id.home) {
                    return onUpPressed();
                }
                return false;
            }
        };
        addMenuProvider(menuProvider, this);
    }

    /**
     * Unregistering here pairs with the registration in onResume. The upgrading dialog is
     * dismissed without a restart, and because onResume runs the sync check again, the dialog
     * comes back if the flags are still set.
     */
    @Override
    public void onPause() {
        super.onPause();
        Debug.v();
        if (mBroadcastReceiver != null) {
            Debug.v("Unregistering receiver");
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        }
        // Is the dialog currently being shown?   If so make sure to dismiss it
        showAppIsUpgradingDialog(false, false);

        Analytics.flush(this, mResumeTime);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handle the result for Notification Permission.
        if (requestCode == 82 && grantResults.length > 0) {
            boolean isGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            Debug.v("Is notification permission granted: %b", isGranted);
            // isFlying guards the Airship call, so push notifications are only enabled once the
            // Airship SDK reports it has taken off.
            if (isGranted && UAirship.isFlying()) {
                UAirship.shared().getPushManager().setUserNotificationsEnabled(true);
            }
            // With notifications on, the assistant's notifications can be scheduled.
            if (isGranted) {
                Mira.Companion.scheduleAssistantWorker(getApplicationContext());
            }
        }
    }

    /**
     * Records the resume time, registers the receiver, then checks the sync flags again, since
     * broadcasts sent while paused were not received. It then refreshes the upgrade button and
     * asks the view model for any pending in-app message.
     */
    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        mResumeTime = System.currentTimeMillis();

        if (mBroadcastReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("SYNC_FORCED_CONTENT_UPDATE");
            intentFilter.addAction("SYNC_PRIORITY_ASSETS");
            intentFilter.addAction("com.qualadex.dentalmastery.SYNC_UPDATE");
            intentFilter.addAction("com.qualadex.dentalmastery.SYNC_AUTHENTICATE");
            intentFilter.addAction("broadcast_upgrade_screen");
            Debug.v("Registering receiver");
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, intentFilter);
        }

        checkForSyncUpgradeDialogStatus();

        if (mCustomBaseLayout != null) {
            mCustomBaseLayout.checkUpgradeFAB(mContext);
        }
        if (mMiraSharedViewModel != null) {
            mMiraSharedViewModel.checkForPendingMessage();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 102: user navigated away
        outState.putInt("key_user_action", 102);
        // Obviously, call super to handle the bundle properties being saved
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Debug.v();
    }

    /**
     * Sizes the history container to 94% of the screen width and places it that far to the right
     * before the fragment is committed, then slides it to 0 over 300 ms. Example: a 1440 px wide
     * screen gives 1440 * 0.94 = 1353.6, truncated to 1353 px, used as both the width and the
     * start offset.
     */
    public void openHistoryFragment(@NonNull Fragment historyFragment) {
        Debug.v();

        int widthOffset = (int) (getResources().getDisplayMetrics().widthPixels * 0.94);
        View historyContainer = findViewById(R.id.mira_history_container);

        // Set width layout param of History container
        ViewGroup.LayoutParams historyLayoutParams = historyContainer.getLayoutParams();
        historyLayoutParams.width = widthOffset;
        historyContainer.setLayoutParams(historyLayoutParams);

        // Fragment will appear off-screen to the right of the Mira container.
        // Then will be slid on-screen.
        historyContainer.setVisibility(View.VISIBLE);
        historyContainer.setTranslationX(widthOffset);

        // Add the fragment
        mFragmentManager.beginTransaction()
                .replace(R.id.mira_history_container, historyFragment)
                .commit();

        // Configure the animation
        Animator slideInPanel = ObjectAnimator.ofFloat(historyContainer, View.TRANSLATION_X, widthOffset, 0f);
        slideInPanel.setInterpolator(new FastOutSlowInInterpolator());
        slideInPanel.setDuration(300L);
        slideInPanel.start();

        // Analytics for opening Mira History
        Analytics.trackEvent(mContext, getString(R.string.event_mira_opened_history));
    }

    /**
     * Sizes the panel to 94% of the screen width, makes the holder, panel and scrim visible with
     * the panel off-screen and the scrim transparent, then animates both into place together over
     * 300 ms. The fragment is told the panel opened when the animation starts, not when it ends.
     */
    public void openMira() {
        Debug.v();
        int widthOffset = (int) (getResources().getDisplayMetrics().widthPixels * 0.94);

        View miraHolder = findViewById(R.id.mira_holder);
        View miraBackground = findViewById(R.id.mira_background);
        View miraContainer = findViewById(R.id.mira_container);

        // Set width layout param for Mira container
        ViewGroup.LayoutParams miraLayoutParams = miraContainer.getLayoutParams();
        miraLayoutParams.width = widthOffset;
        miraContainer.setLayoutParams(miraLayoutParams);

        // Setup mira panel interactions
        miraBackground.setOnClickListener(view -> {
            closeMiraHistoryFragment();
            closeMira();
        });

        // Panel will be off-screen to the right.
        // Then will be slid on-screen. Drawer scrim will animate opacity.
        miraHolder.setVisibility(View.VISIBLE);
        miraContainer.setVisibility(View.VISIBLE);
        miraBackground.setVisibility(View.VISIBLE);
        miraContainer.setTranslationX(widthOffset);
        miraBackground.setAlpha(0f);

        // Configure the animation
        Animator slideInPanel = ObjectAnimator.ofFloat(miraContainer, View.TRANSLATION_X, widthOffset, 0f);
        slideInPanel.setInterpolator(new FastOutSlowInInterpolator());
        Animator slideInScrim = ObjectAnimator.ofFloat(miraBackground, View.ALPHA, 0f, 1f);
        slideInScrim.setInterpolator(new FastOutSlowInInterpolator());
        AnimatorSet slideIn = new AnimatorSet();
        slideIn.setDuration(300L);
        slideIn.playTogether(slideInPanel, slideInScrim);

        //Fire the animation
        slideIn.start();

        // Notify the fragment that the backdrop was opened
        Fragment fragment = mFragmentManager.findFragmentById(R.id.mira_container);
        if (fragment instanceof MiraFragment) {
            ((MiraFragment) fragment).onBackdropOpened();
        }
    }

    /**
     * Does nothing when the layout has no toolbar, since mActionBar is then null.
     */
    public void setHomeAsUpIndicator(@DrawableRes int resId) {
        Debug.v(resId);
        if (mActionBar != null) {
            mActionBar.setHomeAsUpIndicator(resId);
        }
    }

    /**
     * The title is parsed as compact HTML. It is shown only when displayToolbarTitle allows, but a
     * non-empty result is always tagged for analytics as plain text, e.g. "<b>Anatomy</b>" is
     * tagged as "Anatomy". A null title clears the bar and tags nothing.
     */
    public void setToolbarTitle(@Nullable String title) {
        Debug.v("title: %s", title);
        Spanned spannedTitle = null;
        if (title != null) {
            spannedTitle = Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT);
        }
        if (mActionBar != null) {
            mActionBar.setTitle(displayToolbarTitle() ? spannedTitle : null);
        }

        if (!TextUtils.isEmpty(spannedTitle)) {
            Analytics.tagScreen(String.valueOf(spannedTitle));
        }
    }

    /**
     * Does nothing unless the layout has an app_bar. It sets the chevron as the navigation icon,
     * clears the default title through setToolbarTitle(null), and turns Up on by default;
     * subclasses can call showHomeAsUp(false) afterwards.
     */
    public void setupToolbar() {
        Debug.v();
        mAppBarLayout = findViewById(R.id.app_bar);
        if (null != mAppBarLayout) {
            mToolbar = findViewById(R.id.toolbar);
            if (mToolbar != null) {
                mToolbar.setNavigationIcon(R.drawable.ic_chevron_left);
            }
            setSupportActionBar(mToolbar);
            mActionBar = getSupportActionBar();
            if (mActionBar != null) {
                setToolbarTitle(null);
            }
            showHomeAsUp(true);
        }
    }

    /**
     * Works only when the coordinator is a CustomCoordinatorLayout. Alongside the overlay it
     * tracks an event with the annotation id and text, plus the asset id and type when a syncable
     * asset is given; the text value may be null.
     */
    public void showAnnotationOverlay(@NonNull AnnotationAsset annotationAsset, @Nullable String text, @Nullable Syncable syncableAsset) {
        Debug.v();
        if (mContext != null) {
            if (mCoordinatorLayout != null & mCoordinatorLayout instanceof CustomCoordinatorLayout) {
                ((CustomCoordinatorLayout) mCoordinatorLayout).showAnnotationOverlay(annotationAsset, text);

                // Analytics
                HashMap<String, String> analyticsProperties = new HashMap<>();

                analyticsProperties.put(mContext.getString(R.string.property_annotation_id), String.valueOf(annotationAsset.getId()));
                analyticsProperties.put(mContext.getString(R.string.property_annotated_text), text);
                if (syncableAsset != null) {
                    analyticsProperties.put(mContext.getString(R.string.property_asset_id), String.valueOf(syncableAsset.getId()));
                    analyticsProperties.put(mContext.getString(R.string.property_asset_type), syncableAsset.getType());
                }
                Analytics.trackEvent(mContext, mContext.getString(R.string.event_viewed_annotation), analyticsProperties);
            }
        }
    }

    /**
     * The overlay is inflated against the coordinator for its layout params but attached
     * separately. hideHTML5FullscreenVideo finds it by R.id.video_overlay and reads this tag, so
     * the inflated root must carry that id. Nothing happens without a coordinator layout.
     */
    public void showHTML5FullscreenVideo(@NonNull View view,
                                         WebChromeClient.CustomViewCallback customViewCallback) {
        Debug.v();
        if (mCoordinatorLayout != null) {
            // Add the video to view hiearchy in a custom ViewGroup
            ViewGroup videoOverlay = (ViewGroup) LayoutInflater.from(mContext)
                    .inflate(R.layout.view_video_fullscreen, mCoordinatorLayout, false);
            videoOverlay.setTag(customViewCallback);  // Used for hiding video later
            ViewGroup videoHolder = videoOverlay.findViewById(R.id.video_holder);
            videoHolder.addView(view);
            mCoordinatorLayout.addView(videoOverlay);
            hideSystemUi();
        }
    }

    /**
     * Changes the title margin only when the toolbar shows a logo: the small padding when the Up
     * arrow takes space, the extra-large padding when it does not.
     */
    public void showHomeAsUp(boolean show) {
        Debug.v(show);
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(show);
            mActionBar.setHomeButtonEnabled(show);
            if (mToolbar != null && mToolbar.getLogo() != null) {
                mToolbar.setTitleMarginStart(getResources().getDimensionPixelSize(
                        (show) ? R.dimen.global_padding_small : R.dimen.global_padding_xlarge));
            }
        }
    }

    public void showMessage(@StringRes int resId) {
        Debug.v();
        showMessage(getString(resId));
    }

    public void showMessage(@NonNull String message) {
        Debug.v();
        showMessage(message, 0, null);
    }

    /**
     * Shows a long snackbar in the coordinator layout; a resId of 0 means no action button.
     * Nothing is shown when the layout has no coordinator.
     */
    public void showMessage(@NonNull String message, @StringRes int resId, @Nullable View.OnClickListener listener) {
        Debug.v("message: %s", message);
        if (mCoordinatorLayout != null) {
            Snackbar snackbar = Snackbar.make(mCoordinatorLayout, message, Snackbar.LENGTH_LONG);
            if (resId != 0) {
                snackbar.setAction(resId, listener);
            }
            snackbar.show();
        }
    }

    /**
     * Forwards the given shortcut to the Mira fragment, if present.
     * @param shortcut AiEventAsset to submit.
     */
    public void submitShortcut(@NonNull AiEventAsset shortcut) {
        Debug.v("shortcut: %s", shortcut);
        // Does nothing when no fragment occupies the assistant container, as on screens where
        // supportsAiAssistant is false.
        FragmentManager fragmentManager = getSupportFragmentManager();
        MiraFragment miraFragment = (MiraFragment) fragmentManager.findFragmentById(R.id.mira_container);
        if (miraFragment != null) {
            miraFragment.submitShortcut(shortcut);
        }
    }

    /**
     * Read once in onCreate; subclasses return true to get the assistant fragment, its view model
     * and the in-app message observers.
     */
    public boolean supportsAiAssistant() {
        return false;
    }

    /**
     * Updates the current scope in Mira with the provided string.
     * @param scopeString The scope to pass to the Mira fragment.
     */
    public void updateMiraScope(@NonNull String scopeString) {
        Debug.v();
        // The instanceof check makes this a no-op when the assistant container is empty or holds
        // another fragment type.
        Fragment fragment = mFragmentManager.findFragmentById(R.id.mira_container);
        if (fragment instanceof MiraFragment) {
            ((MiraFragment) fragment).updateScope(scopeString);
        }
    }
}
