/*
 * Builds a dashboard screen: an optional catalog-access banner, a toolbar with messages, settings
 * and assistant buttons, and a holder filled with one child widget fragment per asset delivered by
 * DashboardWidgetViewModel. onCreate asks the view model to load with the fragment arguments, and
 * each delivery goes through createWidgets, which swaps out the previous widget fragments. Each
 * onResume rebuilds the banner from purchase data, refreshes the unread-message dot and may show a
 * one-time theme tooltip. A countdown timer field is shared by the banner code; it is cancelled
 * whenever the banner hides and on every pause, and onResume builds it again.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.CatalogHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MessageHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.RateLimitHelper;
import com.qualadex.android.TrialCountDownTimer;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.assistant.Mira;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.ui.CustomCoordinatorLayout;
import com.qualadex.android.ui.TooltipCard;
import com.qualadex.android.viewmodel.DashboardWidgetViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.ArrayUtils;

public class DashboardWidgetFragment extends BaseFragment implements CustomCoordinatorLayout.ViewActions {

    /**
     * Default shared-preference key; once true, checkForThemeTooltip never shows the theme tip
     * again.
     */
    private static final String THEME_TIP_VIEWED_PREF = "theme_tip_viewed_pref";
    /**
     * Lowest session count, read from analytics, at which the theme tip may appear.
     */
    private static final int THEME_TIP_SESSION_MIN = 3;
    /**
     * Milliseconds between the session check passing and the tooltip becoming visible.
     */
    private static final long THEME_TIP_SHOW_DELAY = 1000;
    /**
     * Milliseconds the tooltip stays visible before it hides itself and is recorded as viewed.
     */
    private static final long THEME_TIP_HIDE_DELAY = 5500;

    /**
     * View model supplying the dashboard widgets.
     */
    private DashboardWidgetViewModel mDashboardWidgetViewModel;

    /**
     * Holds the floating search button; null until onViewCreated, so setupSearchWidget does
     * nothing if it runs before then.
     */
    private CustomCoordinatorLayout mCustomCoordinatorLayout;
    private View mDashboardIconMessages;
    private View mDashboardIconMessagesRedDot;
    private View mDashboardIconMira;
    private View mDashboardIconMiraRedDot;
    /**
     * Root of the catalog banner; its text, action text and click handler are rewritten by
     * updateCatalogBannerContent.
     */
    private View mCatalogBannerContainer;

    /**
     * Container that receives every widget fragment; its bottom padding is reset on each resume.
     */
    private View mDashboardWidgetsHolder;

    /**
     * A timer that needs to be stopped when the fragment pauses.
     */
    private CountDownTimer mCatalogBannerCountDownTimer;

    public DashboardWidgetFragment() {
        // Required empty constructor
    }

    /**
     * Returns a new instance of this fragment for the given param.
     *
     * @return A new instance of fragment DashboardWidgetFragment.
     */
    @NonNull
    public static DashboardWidgetFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        DashboardWidgetFragment fragment = new DashboardWidgetFragment();

        Bundle args = new Bundle();

        // The same argument bundle is passed whole to the view model's loadData in onCreate.
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Picks at most one banner for the dashboard whose id is given: finds the first catalog
     * purchase order whose app dashboard ids contain it, loads that order's receipt and catalog
     * page, then shows an activation, expired or extend banner. Any missing receipt or page, empty
     * template or too-distant expiry falls through to hiding the banner. If the purchase data
     * holds no catalog asset, the method returns without touching the banner's visibility.
     */
    private void checkCatalogBannerVisibility(final int dashboard_id) {
        Debug.v("dashboard_id: %d", dashboard_id);

        PurchaseReceiptAsset purchaseReceiptAsset;
        CatalogPageAsset catalogPageAsset;
        String bannerText = null;
        String actionText = null;

        boolean isExpired;

        // The purchase data is fetched from the PurchaseOrderHelper singleton again below to read
        // the catalog purchase orders.
        if (PurchaseOrderHelper.getInstance(activityContext).getPurchaseData().catalogAsset != null) {
            boolean containsId;
            PurchaseOrderAsset matchingPurchaseOrderAsset = null;

            // If catalog shown, we should have catalog asset with purchase order asset loaded
            // Loop through the loaded catalog purchase order assets and find the one with this dashboard's id
            ArrayList<PurchaseOrderAsset> catalogPurchaseOrderAssets = PurchaseOrderHelper.getInstance(activityContext).getPurchaseData().catalogPurchaseOrderAssets;
            // The first matching order wins; later orders listing the same dashboard id are never
            // considered.
            for (PurchaseOrderAsset purchaseOrderAsset : catalogPurchaseOrderAssets) {
                int[] appDashboardIds = purchaseOrderAsset.getAppDashboardIds();
                Debug.v("appDashboardIds: %s", Arrays.toString(appDashboardIds));
                containsId = ArrayUtils.contains(appDashboardIds, dashboard_id);
                Debug.v("containsId: %b", containsId);

                if (containsId) {
                    matchingPurchaseOrderAsset = purchaseOrderAsset;
                    break;
                }
            }

            final PurchaseOrderAsset finalPurchaseOrderAsset = matchingPurchaseOrderAsset;
            Debug.v("finalPurchaseOrderAsset: %s", finalPurchaseOrderAsset);
            // A null match skips every branch and reaches the hide call at the end of the method.
            if (finalPurchaseOrderAsset != null) {
                purchaseReceiptAsset = AssetHelper.loadPurchaseReceiptCatalog(activityContext, finalPurchaseOrderAsset.getId(), false);
                Debug.v("purchaseReceiptAsset: %s", purchaseReceiptAsset);

                if (purchaseReceiptAsset != null) {
                    // Found a valid purchase receipt

                    catalogPageAsset = AssetHelper.loadCatalogPageAssetByPurchaseOrder(activityContext, finalPurchaseOrderAsset.getId());
                    Debug.v("catalogPageAsset: %s", catalogPageAsset);

                    if (catalogPageAsset != null) {
                        // Load banner value based on type

                        long currentTimestamp = System.currentTimeMillis();

                        Date now = new Date(currentTimestamp);
                        Date expiresAt = new Date(purchaseReceiptAsset.getExpiresAt());
                        // Expired means the expiry instant is strictly earlier than now; a receipt
                        // expiring exactly now counts as not expired.
                        isExpired = expiresAt.before(now);
                        Debug.v("isExpired: %b", isExpired);

                        // Unrealized receipts are checked before expiry, so an unrealized receipt
                        // gets the activation banner whatever its expiry time.
                        if (purchaseReceiptAsset.isUnrealized()) {
                            Debug.v("Unrealized purchase receipt");

                            PurchaseOrderAsset purchaseOrderAsset = AssetHelper.loadPurchaseOrder(activityContext.getContentResolver(), purchaseReceiptAsset.getPurchaseOrderId());
                            if (purchaseOrderAsset != null) {
                                // The day count comes from the receipt's purchase order, which can
                                // differ from the matched catalog order; if that order can't be
                                // loaded the banner is hidden.
                                bannerText = activityContext.getString(R.string.catalog_want_to_start_your_x_day_access, purchaseOrderAsset.getDaysUntilExpiration());
                                actionText = activityContext.getString(R.string.catalog_im_ready);

                                updateCatalogBannerContent(catalogPageAsset, purchaseReceiptAsset, bannerText, actionText);
                                return;
                            }
                        } else if (isExpired) {
                            // Days since expiry truncate toward zero before adding 1: expired 36
                            // hours ago gives 1 + 1 = 2, expired 5 minutes ago gives 0 + 1 = 1.
                            if (!TextUtils.isEmpty(finalPurchaseOrderAsset.getExpiredBannerTextTemplate())) {
                                // Gets the number of whole days between the expired date and today's date and adds 1; rounded down
                                int days = (int) TimeUnit.DAYS.convert(now.getTime() - expiresAt.getTime(), TimeUnit.MILLISECONDS) + 1;
                                Debug.v("days: %s", days);

                                bannerText = CatalogHelper.getCatalogSubstitutedString(catalogPageAsset, finalPurchaseOrderAsset.getExpiredBannerTextTemplate(), activityContext.getString(R.string.addon_banner_days, days));
                                actionText = finalPurchaseOrderAsset.getExpiredBannerActionText();

                                updateCatalogBannerContent(catalogPageAsset, purchaseReceiptAsset, bannerText, actionText);
                                return;
                            }
                        } else {
                            // Show this banner only if it has a template and is within the configured number of days
                            if (!TextUtils.isEmpty(finalPurchaseOrderAsset.getExtendBannerTextTemplate())) {
                                // Gets the number of whole days between the expired date and today's date and adds 1; rounded down
                                int days = (int) TimeUnit.DAYS.convert(expiresAt.getTime() - now.getTime(), TimeUnit.MILLISECONDS) + 1;
                                // Days left also truncate before adding 1: 30 hours left gives 1 +
                                // 1 = 2, 20 hours left gives 0 + 1 = 1.
                                Debug.v("days: %s", days);

                                // With extend show days set to 3, 30 hours left (days 2) shows the
                                // static banner, while 80 hours left (days 4) falls through and
                                // hides it.
                                if (days <= finalPurchaseOrderAsset.getExtendBannerShowDays()) {
                                    // Only days of 1, meaning under a full day left, switch to the
                                    // live hours, minutes and seconds countdown.
                                    if (days > 1) {
                                        // static format - x days remaining
                                        Debug.v("static format - x days remaining");
                                        bannerText = CatalogHelper.getCatalogSubstitutedString(catalogPageAsset, finalPurchaseOrderAsset.getExtendBannerTextTemplate(), activityContext.getString(R.string.addon_banner_days, days));
                                        actionText = finalPurchaseOrderAsset.getExtendBannerActionText();

                                        updateCatalogBannerContent(catalogPageAsset, purchaseReceiptAsset, bannerText, actionText);
                                    } else {
                                        // countdown format - timers in hours, mins and seconds
                                        Debug.v("countdown format - hours, mins, secs format");

                                        // Uses the same timestamp that decided expiry, so the
                                        // countdown length agrees with the days value just
                                        // computed.
                                        long diffInMillis = purchaseReceiptAsset.getExpiresAt() - currentTimestamp; //millisecond

                                        // The new timer replaces whatever the field held;
                                        // displayCatalogBanner(false) and onPause cancel only the
                                        // timer stored here.
                                        mCatalogBannerCountDownTimer = new TrialCountDownTimer(diffInMillis) {
                                            @Override
                                            public void updateTimerView(@NonNull TimeHolder timeHolder) {
                                                // Build special text
                                                String timerText = activityContext.getString(R.string.addon_banner_timer, timeHolder.hours, timeHolder.minutes, timeHolder.seconds);

                                                // Every tick rebuilds the whole banner, which also
                                                // re-sets its click listener so the tracked text
                                                // matches what is shown.
                                                updateCatalogBanner(DashboardWidgetFragment.this, catalogPageAsset, purchaseReceiptAsset, CatalogHelper.getCatalogSubstitutedString(catalogPageAsset, finalPurchaseOrderAsset.getExtendBannerTextTemplate(), timerText), finalPurchaseOrderAsset.getExtendBannerActionText());
                                            }

                                            @Override
                                            public void onFinish() {
                                                // Timer finished - reload the banners
                                                Debug.v("AddOn time is up");
                                                // Re-running the check after the countdown ends
                                                // normally lands in the expired branch, or hides the
                                                // banner if no expired template exists.
                                                checkCatalogBannerVisibility(dashboard_id);
                                            }
                                        }.start();
                                    }

                                    // Banner has been shown - leave
                                    return;
                                }
                            }
                        }
                    }
                }
            }

            // Hide banner
            displayCatalogBanner(false);
        }
    }

    /**
     * Shows the theme tooltip once the user has reached the minimum session count, unless the
     * viewed flag is already set; the count comes back asynchronously from analytics as a string.
     */
    private void checkForThemeTooltip() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activityContext);
        boolean viewed = preferences.getBoolean(THEME_TIP_VIEWED_PREF, false);
        if (!viewed) {
            // The 9 is the analytics dimension index passed through unchanged; a null or empty
            // result skips the tip.
            Analytics.getLocalyticsDimensionOffMainThread(9, (sessionCount) -> {
                if (!TextUtils.isEmpty(sessionCount)) {
                    int session = Integer.parseInt(sessionCount);
                    if (session >= THEME_TIP_SESSION_MIN) {
                        TooltipCard card = mainView.findViewById(R.id.tooltip_theme);
                        // Tapping the card hides it, marks it viewed and navigates to the internal
                        // profile additional-settings destination.
                        card.setOnClickListener((v) -> {
                            hideThemeTooltip(card);

                            NavigationItemAsset profile = new NavigationItemAsset();
                            profile.setNavigationDestination("internal_profile_additional_settings");

                            FragmentFactory.setFragment((Activity) activityContext, profile);
                        });
                        // Appears 1000 ms after the check, then hides itself 5500 ms later; either
                        // hide path sets the viewed flag.
                        card.postDelayed(() -> {
                            card.setVisibility(View.VISIBLE);
                            card.postDelayed(() -> hideThemeTooltip(card), THEME_TIP_HIDE_DELAY);
                        }, THEME_TIP_SHOW_DELAY);
                    }
                }
                return null;
            });
        }
    }

    /**
     * Hides the card and persists the viewed flag so later calls to checkForThemeTooltip skip
     * analytics entirely.
     */
    private void hideThemeTooltip(TooltipCard themeTooltip) {
        themeTooltip.setVisibility(View.GONE);
        PreferenceManager.getDefaultSharedPreferences(activityContext).edit().putBoolean(THEME_TIP_VIEWED_PREF, true).apply();
    }

    /**
     * Showing only changes visibility; hiding also cancels any running countdown so its ticks stop
     * rewriting a hidden banner.
     */
    private void displayCatalogBanner(boolean displayBanner) {
        Debug.v();
        if (displayBanner) {
            mCatalogBannerContainer.setVisibility(View.VISIBLE);
        } else {
            mCatalogBannerContainer.setVisibility(View.GONE);

            // Timer must be cancelled if it exists; otherwise it will behave as if still running
            if (mCatalogBannerCountDownTimer != null) {
                mCatalogBannerCountDownTimer.cancel();
            }
        }
    }

    /**
     * Forwards to the private banner update for a given fragment; the countdown's tick handler
     * calls it with the enclosing fragment.
     */
    public static void updateCatalogBanner(@NonNull DashboardWidgetFragment dashboardWidgetFragment, @NonNull CatalogPageAsset catalogPageAsset, @NonNull PurchaseReceiptAsset purchaseReceiptAsset, @NonNull CharSequence text, @Nullable String actionText) {
        dashboardWidgetFragment.updateCatalogBannerContent(catalogPageAsset, purchaseReceiptAsset, text, actionText);
    }

    /**
     * Turns each delivered widget asset into a child fragment chosen by its widget type and adds
     * them to the holder in list order. A null or unrecognised type adds nothing.
     */
    private void createWidgets(List<DashboardWidgetAsset> dashboardWidgets) {
        Debug.v("dashboardWidgets: %s", dashboardWidgets);

        BaseBindingFragment fragment;

        // A new delivery replaces the widgets of an earlier one (the child fragment manager also
        // restores them when the screen is re-created).
        for (Fragment widget : getChildFragmentManager().getFragments()) {
            // Each removal is its own transaction; all are queued before the additions below, so
            // old widgets leave before new ones arrive.
            getChildFragmentManager().beginTransaction().remove(widget).commitAllowingStateLoss();
        }

        for (DashboardWidgetAsset dashboardWidgetAsset : dashboardWidgets) {
            String widgetType = dashboardWidgetAsset.getWidgetType();
            Debug.v("widgetType: %s", widgetType);

            // Reset each pass so a type that builds no fragment, such as search, never re-adds the
            // previous widget.
            fragment = null;

            if (widgetType != null) {
                switch (widgetType) {
                    case "custom_quiz":
                        fragment = WidgetCustomQuizFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "possibility_of_passing":
                        fragment = WidgetPossibilityOfPassingFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "performance_questions_answered":
                        fragment = WidgetPerformanceQuestionsAnswered.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "performance_category":
                        fragment = WidgetPerformanceCategory.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "checklist":
                        fragment = WidgetChecklistFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "resume":
                        fragment = WidgetResumeFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "tiles":
                        fragment = WidgetTilesFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    // Three type names share one deck fragment; the asset itself is passed along,
                    // so the fragment sees which type it was given.
                    case "showcase":
                    case "block":
                    case "carousel_deck":
                        fragment = WidgetDeckFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "lesson":
                        fragment = WidgetLessonsFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "media_library":
                        fragment = WidgetMediaLibraryFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "todo_list":
                        fragment = WidgetTodoListFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "upgrade":
                        fragment = WidgetUpgradeFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "rate_limit":
                        fragment = WidgetRateLimitFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "streak_and_goal":
                        fragment = WidgetStreakAndGoalFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "carousel":
                        fragment = WidgetCarouselFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "start":
                        fragment = WidgetStartFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "performance_overall":
                        fragment = WidgetPerformanceOverall.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "today":
                        fragment = WidgetActivityTrackerFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "catalog":
                        fragment = WidgetCatalogFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "countdown":
                        fragment = WidgetCountdownFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "social_proof":
                        fragment = WidgetSocialProofFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "question_of_the_day":
                        fragment = WidgetQuestionOfTheDayFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    // Search is not a child fragment; it configures the floating button on the
                    // coordinator layout instead.
                    case "search":
                        setupSearchWidget();
                        break;
                    default:
                        break;
                }

                if (fragment != null) {
                    // Adding allows state loss because data may arrive from the view model after
                    // the state is saved.
                    getChildFragmentManager().beginTransaction().add(R.id.dashboard_widgets_holder, fragment, null).commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Creates the view model, subscribes createWidgets to its data and starts loading with this
     * fragment's arguments. The observer uses the fragment as owner, so deliveries arrive only
     * while the fragment is at least started, after its view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model comes straight from its factory with a new repository implementation
        // rather than through a provider.
        mDashboardWidgetViewModel = DashboardWidgetViewModel.getFactory().create(DashboardWidgetViewModel.class, DashboardWidgetViewModel.creationExtras(new DashboardWidgetViewModel.RepositoryImpl()));

        mDashboardWidgetViewModel.getData().observe(this, data -> {
            createWidgets(data);
        });

        mDashboardWidgetViewModel.loadData(activityContext, getArguments());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();
        // mainView is the inherited field read later by setupToolbar and the tooltip code to find
        // their views.
        mainView = inflater.inflate(R.layout.fragment_dashboard_widget, container, false);
        return mainView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Debug.v();

        // These lookups must run before setupToolbar and observeMiraMessages; the assistant red
        // dot observed below is found inside setupToolbar.
        mCustomCoordinatorLayout = view.findViewById(R.id.floating_action_menu_view);
        mCatalogBannerContainer = view.findViewById(R.id.catalog_banner);
        mDashboardWidgetsHolder = view.findViewById(R.id.dashboard_widgets_holder);

        // Setup toolbar
        setupToolbar();
        observeMiraMessages();
    }

    @Override
    public void onResume() {
        super.onResume();

        Debug.v();

        // Banners, message dot and tooltip are rechecked on every resume, so a timer cancelled by
        // onPause is rebuilt here.
        reloadBanners();
        reloadMessages();
        checkForThemeTooltip();

        // Padding is reset both ways, so turning the rate limit off removes previously added
        // space.
        mDashboardWidgetsHolder.setPaddingRelative(0, 0, 0, RateLimitHelper.isRateLimitEnabled(activityContext) ? getResources().getDimensionPixelSize(R.dimen.rate_limit_extra_bottom_padding_home) : 0);

        // Analytics
        Map<String, String> properties = new HashMap<>();
        properties.put(getString(R.string.property_nav_item_name), navigationItemAsset.getName());

        Analytics.trackEvent(activityContext, getString(R.string.event_viewed_dashboard), properties);
    }

    @Override
    public void onPause() {
        // Leaves the banner visible but frozen; reloadBanners on the next resume refreshes its
        // text and timer.
        super.onPause();

        // Make sure timer is stopped
        if (mCatalogBannerCountDownTimer != null) {
            mCatalogBannerCountDownTimer.cancel();
        }
    }

    /**
     * Sets the title from the navigation item and wires the three toolbar buttons; the messages
     * and assistant buttons are shown only when enabled, and their listeners are cleared when
     * hidden.
     */
    private void setupToolbar() {
        Debug.v();

        // Assign toolbar title to nav item asset name
        TextView dashboardTitle = mainView.findViewById(R.id.dashboard_title);
        dashboardTitle.setText(navigationItemAsset.getName());

        // The product variable key comes from a string resource and defaults to false, hiding the
        // messages button when unset.
        boolean showAirshipMessagesButton = AssetHelper.loadProductVar(activityContext, activityContext.getString(R.string.show_airship_messages_button), false);
        Debug.v("showAirshipMessagesButton: %b", showAirshipMessagesButton);

        mDashboardIconMessages = mainView.findViewById(R.id.dashboard_icon_messages);
        mDashboardIconMessagesRedDot = mainView.findViewById(R.id.dashboard_icon_messages_red_dot);
        if (showAirshipMessagesButton) {
            mDashboardIconMessages.setVisibility(View.VISIBLE);
            mDashboardIconMessages.setOnClickListener((v) -> {
                Debug.v();

                NavigationItemAsset messagesNavigationItem = new NavigationItemAsset();
                messagesNavigationItem.setNavigationDestination("messages");

                FragmentFactory.setFragment((Activity) activityContext, messagesNavigationItem);
            });
        } else {
            // Hide messages button and remove click listener
            mDashboardIconMessages.setVisibility(View.GONE);
            mDashboardIconMessages.setOnClickListener(null);
        }

        // Bind settings click listener
        View settingsView = mainView.findViewById(R.id.dashboard_icon_settings);
        settingsView.setOnClickListener((v) -> {
            Debug.v();
            NavigationItemAsset accountNavigationItem = new NavigationItemAsset();
            accountNavigationItem.setNavigationDestination("user_account");
            // The extra tells the account destination which user action to open, here the profile.
            accountNavigationItem.getExtraBundle().putInt("key_user_action", UserAccountActivity.USER_ACTION_PROFILE);

            FragmentFactory.setFragment((Activity) activityContext, accountNavigationItem);
        });

        boolean showMiraButton = Mira.isAvailable();
        mDashboardIconMira = mainView.findViewById(R.id.dashboard_icon_mira);
        mDashboardIconMiraRedDot = mainView.findViewById(R.id.dashboard_icon_mira_red_dot);

        // Show mira button only if mira is available
        if(showMiraButton){
            mDashboardIconMira.setVisibility(View.VISIBLE);
            mDashboardIconMira.setOnClickListener((v) ->{
                Debug.v();
                ((BaseActivity) activityContext).openMira();
                // Analytics
                Map<String, String> properties = new HashMap<>();
                properties.put(getString(R.string.property_source), getString(R.string.value_dashboard));
                Analytics.trackEvent(activityContext, getString(R.string.event_mira_opened_mira), properties);
            });
        } else {
            // Hide mira button and remove click listener
            mDashboardIconMira.setVisibility(View.GONE);
            mDashboardIconMira.setOnClickListener(null);
        }
    }

    /**
     * Observes with the view lifecycle owner so the observer is dropped when the view is destroyed
     * and the red dot reference goes stale.
     */
    private void observeMiraMessages() {
        if(Mira.isAvailable()) {
            Mira.hasNewMessage(activityContext).observe(getViewLifecycleOwner(),(hasUnreadMessages) -> mDashboardIconMiraRedDot.setVisibility(hasUnreadMessages ? View.VISIBLE : View.GONE));
        }
    }

    private void reloadBanners() {
        Debug.v();
        // The navigation item's resource id is the dashboard id matched against each purchase
        // order's app dashboard ids.
        checkCatalogBannerVisibility(navigationItemAsset.getResourceId());
    }

    private void reloadMessages() {
        Debug.v();
        // Only the unread flag is used; the loaded messages themselves are ignored here.
        MessageHelper.loadMessages(activityContext, (airshipMessages, hasUnreadMessages) -> {
            Debug.v("hasUnreadMessages: %b", hasUnreadMessages);
            mDashboardIconMessagesRedDot.setVisibility(hasUnreadMessages ? View.VISIBLE : View.GONE);
        });
    }

    /**
     * The primary action of the floating menu set up by setupSearchWidget opens search; the other
     * menu callbacks below only log.
     */
    @Override
    public void onButtonPrimaryClick() {
        Debug.v();

        Utils.openSearchViaWidget(activityContext);
    }

    @Override
    public void onButtonSecondaryClick(@NonNull AssetAssociable assetAssociable) {
        Debug.v();
    }

    @Override
    public void onButtonAssetTrayClick() {
        Debug.v();
    }

    @Override
    public void onMenuItemSelected(@NonNull NavigationItemAsset fragmentMenuItem) {
        Debug.v();
    }

    @Override
    public void sendMenuAnalytics(int eventName) {
        Debug.v();
    }

    private void setupSearchWidget() {
        Debug.v();
        if (mCustomCoordinatorLayout != null) {
            // The arguments are passed to setupMenu unchanged, with this fragment receiving the
            // menu callbacks.
            mCustomCoordinatorLayout.setupMenu(1, null, this);
            mCustomCoordinatorLayout.setFabIcon(R.drawable.icon_search, Utils.getSearchWidgetColor(activityContext));
        }
    }

    /**
     * Fills the banner with the given text and underlined action text, attaches a click handler
     * and makes the banner visible. Each call replaces the previous handler, whose captured
     * receipt, page and text are then dropped.
     */
    private void updateCatalogBannerContent(@NonNull CatalogPageAsset catalogPageAsset, @NonNull PurchaseReceiptAsset purchaseReceiptAsset, @NonNull CharSequence text, @Nullable String actionText) {
        Debug.v();

        // view should never be null
        if (mCatalogBannerContainer != null) {
            TextView textView = mCatalogBannerContainer.findViewById(R.id.text);
            textView.setText(text);

            TextView actionTextView = mCatalogBannerContainer.findViewById(R.id.action_text);
            actionTextView.setPaintFlags(actionTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            actionTextView.setText(actionText);

            // Set click listener to purchase view
            mCatalogBannerContainer.setOnClickListener((v) -> {
                // Each click builds a fresh analytics map from the navigation item's id, name and
                // destination.
                Debug.v();

                Uri linkDestination;
                long timeLeftOnBanner;

                Map<String, String> analyticsProperties = new HashMap<>();
                analyticsProperties.put(getString(R.string.property_source_id), String.valueOf(navigationItemAsset.getResourceId()));
                analyticsProperties.put(getString(R.string.property_source_name), navigationItemAsset.getName());
                analyticsProperties.put(getString(R.string.property_source_type), navigationItemAsset.getNavigationDestination());

                if (purchaseReceiptAsset.isUnrealized()) {
                    // The dialog receives a copy made before the text property is added, so its
                    // properties lack the banner text; success opens this dashboard.
                    CatalogHelper.displayActivatePurchaseReceiptDialog(activityContext, purchaseReceiptAsset, new HashMap<>(analyticsProperties), (success) -> {
                        if (Boolean.TRUE.equals(success)) {
                            CatalogHelper.openDashboard((Activity) activityContext, navigationItemAsset.getResourceId());
                        }
                    });
                } else {
                    // Time left is reported in whole seconds and clamped at zero: 90,500 ms left
                    // gives 90, an already expired receipt gives 0.
                    timeLeftOnBanner = purchaseReceiptAsset.getExpiresAt() - System.currentTimeMillis();
                    if (timeLeftOnBanner > 0) {
                        timeLeftOnBanner = TimeUnit.MILLISECONDS.toSeconds(timeLeftOnBanner);
                    } else {
                        timeLeftOnBanner = 0;
                    }

                    // Builds the upgrade deeplink for the catalog page; it is only recorded here
                    // as the link destination property.
                    linkDestination = Utils.createDeeplinkUri(CatalogHelper.openCatalogUpgradeScreen(activityContext, catalogPageAsset, 1));

                    analyticsProperties.put(getString(R.string.property_time_left_on_banner), String.valueOf(timeLeftOnBanner));
                    analyticsProperties.put(getString(R.string.property_link_link_destination), linkDestination.toString());
                }

                // Added after the branch, so every banner click event carries the text that was on
                // screen when the listener was set.
                analyticsProperties.put(getString(R.string.property_text), text.toString());

                // Analytics
                Analytics.trackEvent(activityContext, getString(R.string.event_selected_banner), analyticsProperties);
            });

            // Visibility is set last, after text and listener, so the banner never shows with
            // stale content from an earlier call.
            displayCatalogBanner(true);
        }
    }

}
