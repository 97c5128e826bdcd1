package com.qualadex.android.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.assistant.Mira;
import com.qualadex.android.databinding.ActivityViewpagerBinding;
import com.qualadex.android.fragment.AssetPageFragment;
import com.qualadex.android.fragment.FlashcardFragment;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Pages through the assets it is given ("key_assets" in its intent extra), starting at the index
 * given ("key_index"), with a meter of the position: flashcards to answer, and topics, decks and
 * attachments to read or play.
 */
public class ViewPagerActivity extends BaseActivity {

    public static final String KEY_INDEX = "key_index";

    int mCurrentIndex;
    private ActivityViewpagerBinding mBinding;
    private boolean mReviewingTest;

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
        mBinding = ActivityViewpagerBinding.bind(findViewById(R.id.base_layout));
        setToolbarTitle(mNavigationItemAsset.getName());
        // After recreation the saved index wins over the intent's. Without either, paging starts
        // at 0.
        mCurrentIndex = savedInstanceState != null ? savedInstanceState.getInt(KEY_INDEX)
                : getIntent().getIntExtra(KEY_INDEX, 0);
        // Registered before the adapter's own callback, so the index is current when a page resumes.
        mBinding.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the index on the shown page, for showNextPage and the saved state.
                mCurrentIndex = position;
                mBinding.bar.setPosition(position, mAssets.size());
            }
        });
        mBinding.viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Pages get only their position, so the asset list must keep its order and size
                // while the pager shows it.
                return mAssets.get(position) instanceof FlashcardAsset ? FlashcardFragment.newInstance(position)
                        : AssetPageFragment.newInstance(position);
            }

            @Override
            public int getItemCount() {
                return mAssets.size();
            }
        });
        // Set after the adapter, since before it the pager has no items. false jumps without the
        // scroll animation.
        mBinding.viewPager.setCurrentItem(mCurrentIndex, false);
        mBinding.bar.setPosition(mCurrentIndex, mAssets.size());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (Mira.isAvailable()) {
            menu.add(R.string.dashboard_mira).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Matched by title, since the item is added without an id of its own.
        if (getString(R.string.dashboard_mira).contentEquals(item.getTitle())) {
            openMira();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The asset of the page at position: one object for the page and for the assistant's context.
     */
    public Asset getAsset(int position) {
        return mAssets.get(position);
    }

    /**
     * Goes on to the next page, if there is one.
     */
    public void showNextPage() {
        // On the last page this does nothing.
        if (mCurrentIndex + 1 < mAssets.size()) {
            mBinding.viewPager.setCurrentItem(mCurrentIndex + 1);
        }
    }

    /**
     * After an answer: a lesson whose cards are all answered goes on to its review. In a test (a
     * custom quiz in quiz style) the next question shows; once all are answered, the test's review:
     * from the first page, each page shows its answer's result and rationale.
     */
    public void onFlashcardAnswered() {
        boolean test = isTest();
        // Only lessons and tests react to an answer.
        if (!test && !FragmentFactory.DESTINATION_LESSON.equals(mNavigationItemAsset.getNavigationDestination())) {
            return;
        }
        for (Asset asset : mAssets) {
            // A null result means not answered yet. In a test, one unanswered card moves the pager
            // one page on from the current one, not to that card.
            if (asset instanceof FlashcardAsset && ((FlashcardAsset) asset).getCorrect() == null) {
                if (test) {
                    showNextPage();
                }
                return;
            }
        }
        if (test) {
            // Set before the jump, so every page shown from now on shows its result.
            mReviewingTest = true;
            // false jumps straight to the first page without scrolling back through the others.
            mBinding.viewPager.setCurrentItem(0, false);
            return;
        }
        NavigationItemAsset review = Utils.createNavigationItem(FragmentFactory.DESTINATION_LESSON_REVIEW,
                mNavigationItemAsset.getResourceId(), mNavigationItemAsset.getName());
        // The lesson's extras, such as the dashboard name, go with it to the review.
        review.getExtraBundle().putAll(mNavigationItemAsset.getExtraBundle());
        FragmentFactory.setFragment(this, review);
        // Finished so that back from the review skips the answered lesson.
        finish();
    }

    /**
     * Whether the pages are a test's questions, whose results wait for its review.
     */
    public boolean isTest() {
        return FragmentFactory.DESTINATION_USER_QUIZ_QUIZ_STYLE.equals(mNavigationItemAsset.getNavigationDestination());
    }

    public boolean isReviewingTest() {
        return mReviewingTest;
    }

    /**
     * Shows the questions the daily limit leaves, or hides the banner where no limit applies.
     */
    public void updateRateLimitBanner() {
        mBinding.rateLimitBanner.update();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that the same page shows after recreation.
        outState.putInt(KEY_INDEX, mCurrentIndex);
    }
}
