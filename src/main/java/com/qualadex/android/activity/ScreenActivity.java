package com.qualadex.android.activity;

import android.os.Bundle;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;

/**
 * A screen of its own for a navigation item whose screen is one fragment (the lesson review),
 * under the toolbar.
 */
public class ScreenActivity extends BaseActivity {

    @Override
    public int getContentView() {
        return R.layout.activity_screen;
    }

    @Override
    public boolean supportsAiAssistant() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment, so adding it again would stack
        // a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.screen, FragmentFactory.createScreenFragment(mNavigationItemAsset))
                    .addToBackStack(null)
                    .commit();
        }
    }
}
