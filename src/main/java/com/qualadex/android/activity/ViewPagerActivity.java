package com.qualadex.android.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.qualadex.android.R;
import com.qualadex.android.databinding.ActivityViewpagerBinding;
import com.qualadex.android.fragment.AssetPageFragment;

/**
 * Pages through the assets it is given ("key_assets" in its intent extra), starting at the index
 * given ("key_index"), with a meter of the position.
 */
public class ViewPagerActivity extends BaseActivity {

    public static final String KEY_INDEX = "key_index";

    int mCurrentIndex;

    @Override
    public int getContentView() {
        return R.layout.activity_viewpager;
    }

    @Override
    public boolean supportsAiAssistant() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityViewpagerBinding binding = ActivityViewpagerBinding.bind(findViewById(R.id.base_layout));
        mCurrentIndex = savedInstanceState != null ? savedInstanceState.getInt(KEY_INDEX)
                : getIntent().getIntExtra(KEY_INDEX, 0);
        binding.viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return AssetPageFragment.newInstance(mAssets.get(position));
            }

            @Override
            public int getItemCount() {
                return mAssets.size();
            }
        });
        binding.viewPager.setCurrentItem(mCurrentIndex, false);
        binding.bar.setPosition(mCurrentIndex, mAssets.size());
        binding.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                mCurrentIndex = position;
                binding.bar.setPosition(position, mAssets.size());
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_INDEX, mCurrentIndex);
    }
}
