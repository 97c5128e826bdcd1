package com.qualadex.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.databinding.ActivityHomeWidgetBinding;
import com.qualadex.android.fragment.DashboardWidgetFragment;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RateLimitBanner;

import java.util.ArrayList;

/**
 * The home screen: the home navigation item's dashboard (or the dashboard it is given), with the
 * navigation items of its group in the bottom navigation.
 */
public class HomeActivity extends BaseActivity {

    private static final int MAX_BOTTOM_NAVIGATION_ITEMS = 5;

    @Override
    public int getContentView() {
        return R.layout.activity_home_widget;
    }

    @Override
    public boolean supportsAiAssistant() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHomeWidgetBinding binding = ActivityHomeWidgetBinding.bind(findViewById(R.id.base_layout));

        // A dashboard opened from elsewhere, else the home item.
        ArrayList<NavigationItemAsset> homes = AssetHelper.loadNavigationItems(this, "home");
        // A dashboard item from the intent wins. When no "home" items are loaded, the given item
        // is used whatever its destination.
        NavigationItemAsset home = NavigationDestination.isDashboard(mNavigationItemAsset.getNavigationDestination())
                || homes.isEmpty() ? mNavigationItemAsset : homes.get(0);

        ArrayList<NavigationItemAsset> items = AssetHelper.loadNavigationItemsByGroupId(this, home.getNavigationGroupId(), null);
        Menu menu = binding.bottomNavigation.getMenu();
        // BottomNavigationView accepts at most five items, so any beyond the fifth are left out.
        for (int i = 0; i < items.size() && i < MAX_BOTTOM_NAVIGATION_ITEMS; i++) {
            // The menu id is the list index, which the listener uses to look the item up again.
            menu.add(Menu.NONE, i, i, items.get(i).getName()).setIcon(R.drawable.ic_card_placeholder);
            if (items.get(i).equals(home)) {
                binding.bottomNavigation.setSelectedItemId(i);
            }
        }
        binding.bottomNavigation.setOnItemSelectedListener(item -> {
            NavigationItemAsset selected = items.get(item.getItemId());
            // Choosing the home item again does nothing.
            if (!selected.equals(home)) {
                FragmentFactory.setFragment(this, selected);
            }
            // The home screen stays the selected one; the others open as screens of their own.
            return false;
        });

        // Only on first creation. After recreation, the fragment manager restores the dashboard,
        // and the message is not shown a second time.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.home, DashboardWidgetFragment.newInstance(home))
                    .commit();
            String message = getIntent().getStringExtra(FragmentFactory.KEY_MESSAGE);
            if (!TextUtils.isEmpty(message)) {
                showMessage(message);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The day's answers change while other screens are on top.
        ((RateLimitBanner) findViewById(R.id.rate_limit_banner)).update();
    }
}
