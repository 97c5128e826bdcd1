/*
 * Fetches the discussion thread for one flashcard from the backend on a loader thread and turns it
 * into a two-level comment list. loadInBackground builds the request URI, runs it synchronously as
 * the active user, and hands the response to createDiscussionData. createDiscussionData groups
 * replies under their top-level comments by the first part of each dot-separated path. The list is
 * wrapped in DiscussionData, whose constructor sorts it most popular first and caps how many
 * comments show at first. Only a successful result is kept in mDiscussionData, so later starts
 * skip the request.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.ResponseData;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Comparator;

public class DiscussionLoader extends AsyncTaskLoader<DiscussionLoader.DiscussionData> {
    /**
     * The flashcard whose id is sent as the resource_id query parameter.
     */
    private final FlashcardAsset mFlashcardAsset;

    /**
     * Null until a successful response arrives, and set only then, so it doubles as the has-loaded
     * flag that onStartLoading checks.
     */
    private DiscussionData mDiscussionData;

    public DiscussionLoader(@NonNull Context context,
                            @NonNull FlashcardAsset flashcardAsset) {
        super(context);

        Debug.v();

        mFlashcardAsset = flashcardAsset;
    }

    /**
     * Builds the list of top-level comments, each holding its replies; an unsuccessful response
     * yields an empty list. Entries are sorted oldest first so that each top-level comment is
     * registered before its replies are reached.
     */
    @NonNull
    private ArrayList<DiscussionAsset> createDiscussionData(@NonNull Response response) {
        Debug.v();

        ArrayList<DiscussionAsset> discussionAssets = new ArrayList<>();
        // Keyed by comment id; SparseArray keeps keys in ascending order, so the returned list
        // comes out ordered by id until DiscussionData re-sorts it.
        SparseArray<DiscussionAsset> topLevelCommentsArray = new SparseArray<>();

        if (response.successful) {
            ResponseData<DiscussionAsset> responseData = AssetFactory.createAssetsFromResponse(DiscussionAsset.class, response.content);

            responseData.assets.sort(Comparator.comparingLong(DiscussionAsset::getCreatedAt));

            for (DiscussionAsset discussionAsset : responseData.assets) {
                // Zero means the entry cannot be placed, and it is left out of the result.
                int topLevelPathId = 0;
                int discussionId = discussionAsset.getId();
                String path = discussionAsset.getPath();
                if (!TextUtils.isEmpty(path)) {
                    try {
                        String[] splitPath = path.split("\\.");
                        // Example: path "42" gives 42, and "42.57" also gives 42; "42.57.60" has
                        // three parts and stays 0, so only one level of replies is kept.
                        if (splitPath.length <= 2) {
                            topLevelPathId = Integer.parseInt(splitPath[0]);
                        }
                    } catch (Exception ignored) {
                        // A non-numeric first part throws NumberFormatException and is treated as
                        // unplaceable.
                        topLevelPathId = 0;
                    }
                }

                Debug.v("id: %d, topLevelPathId: %d, path: %s", discussionId, topLevelPathId, path);

                if (topLevelPathId != 0) {
                    // A comment is top level when its id equals the first path part, e.g. id 42
                    // with path "42"; id 57 with path "42.57" becomes a reply to 42.
                    if (discussionId == topLevelPathId) {
                        // Top-level comments start expanded, so getVisibleCommentsCount counts
                        // their replies from the start.
                        discussionAsset.isTopLevel = true;
                        discussionAsset.isExpanded = true;
                        topLevelCommentsArray.put(discussionId, discussionAsset);
                    } else {
                        DiscussionAsset topLevelComment = topLevelCommentsArray.get(topLevelPathId);
                        // Null when the parent has a later createdAt or is not in the response;
                        // the reply is then dropped.
                        if (topLevelComment != null) {
                            topLevelComment.replies.add(discussionAsset);
                            discussionAsset.setParentId(topLevelPathId);
                        }
                    }
                }
            }
        }

        // Only top-level comments go into the result; callers reach replies through each comment's
        // replies list.
        for (int i = 0; i < topLevelCommentsArray.size(); i++) {
            DiscussionAsset discussionAsset = topLevelCommentsArray.valueAt(i);
            discussionAssets.add(discussionAsset);
        }

        return discussionAssets;
    }

    /**
     * Subclasses must implement this to take care of loading their data,
     * as per {@link #startLoading()}.  This is not called by clients
     * directly, but as a result of a call to {@link #startLoading()}.
     */
    @Override
    protected void onStartLoading() {
        Debug.v();

        // Reuses the cached result after the first successful load, so that request runs only
        // once per loader instance.
        if (mDiscussionData == null) {
            forceLoad();
        }
    }

    @Override
    public DiscussionData loadInBackground() {
        Debug.v();

        Context context = getContext();

        // Discussions are requested by resource type and id; here the type is always flashcard.
        int resourceId = mFlashcardAsset.getId();
        String resourceType = "flashcard";

        Debug.v("type: %s, id: %d", resourceType, resourceId);

        // The endpoint path comes from the Api annotation on DiscussionAsset and is appended to
        // the base URI, followed by the resource type and id as query parameters.
        Uri uri = Uri.parse("https://backend.example/api/v3").buildUpon()
                .appendEncodedPath(DiscussionAsset.class.getAnnotation(Api.class).path())
                .appendQueryParameter("resource_type", resourceType)
                .appendQueryParameter("resource_id", String.valueOf(resourceId))
                .build();

        // The active user's asset is given to the client so the request is made on that user's
        // behalf.
        UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        // Runs synchronously, which fits because loadInBackground is called off the main thread.
        Response response = new NetworkClient.Builder(context)
                .method(NetworkClient.Method.GET)
                .userAsset(userAsset)
                .url(uri.toString())
                .buildAndRunSynchronously();

        ArrayList<DiscussionAsset> discussionAssets = createDiscussionData(response);
        // Cached so onStartLoading skips the network call on later starts; an unsuccessful
        // response is not cached, so the next start asks again.
        DiscussionData discussionData = new DiscussionData(discussionAssets);
        if (response.successful) {
            mDiscussionData = discussionData;
        }
        // A failed request still delivers a DiscussionData, holding an empty list.
        return discussionData;
    }

    /**
     * Holds the comment list together with the view state the UI changes: the chosen sort, how
     * many top-level comments show, and whether the section is expanded.
     */
    public static class DiscussionData {

        @Retention(RetentionPolicy.SOURCE)
        @StringDef({
            SortType.MOST_POPULAR,
            SortType.MOST_RECENT,
        })
        public @interface SortType {
            String MOST_POPULAR = "Most Popular";
            String MOST_RECENT = "Most Recent";
        }

        /**
         * Sort choices in display order, built with an anonymous ArrayList subclass whose
         * initializer adds both SortType values.
         */
        public static final ArrayList<String> sSortOptions = new ArrayList<String>() {{
            add(SortType.MOST_POPULAR);
            add(SortType.MOST_RECENT);
        }};

        private static final int DEFAULT_COMMENTS_VISIBLE_COUNT = 10;

        @NonNull
        public final ArrayList<DiscussionAsset> discussionAssets;

        @SortType
        public String selectedSortType = SortType.MOST_POPULAR;
        /**
         * Counts top-level comments only; getVisibleCommentsCount adds the replies of expanded
         * ones. It must not exceed discussionAssets.size(), since that method indexes up to it.
         */
        public int numVisibleComments;

        public boolean isExpanded = true;

        public DiscussionData(@NonNull ArrayList<DiscussionAsset> discussionAssets) {
            this.discussionAssets = discussionAssets;
            // Example: 25 comments give 10, 4 comments give 4, and an empty list gives 0.
            numVisibleComments = Math.min(DEFAULT_COMMENTS_VISIBLE_COUNT, discussionAssets.size());
            // Applies the default Most Popular order before any caller reads the list.
            sort();
        }

        /**
         * Counts rows rather than top-level comments: each of the first numVisibleComments
         * comments is one row, plus all its replies when expanded. Example: two visible, the first
         * expanded with 3 replies and the second collapsed, gives 3 + 1 + 1 = 5.
         */
        public int getVisibleCommentsCount() {
            int actualVisibleCommentsCount = 0;
            for (int i = 0; i < numVisibleComments; i++) {
                DiscussionAsset discussionAsset = discussionAssets.get(i);
                if (discussionAsset.isExpanded) {
                    // If top level comment is expanded, we want to include replies
                    actualVisibleCommentsCount += discussionAsset.replies.size();
                }
                actualVisibleCommentsCount++;
            }

            return actualVisibleCommentsCount;
        }

        /**
         * Reorders the top-level comments in place and then each comment's replies with the same
         * comparator; callers set selectedSortType first and then call this.
         */
        public void sort() {
            Comparator comparator = null;

            switch (selectedSortType) {
                case SortType.MOST_POPULAR: {
                    // Higher sortOrder comes first, and an equal sortOrder falls back to the
                    // newest createdAt. Example: two comments with order 5, created at 100 and
                    // 200, put the one at 200 first.
                    comparator = (Comparator<DiscussionAsset>) (first, second) -> {
                        int comparison = Integer.compare(second.getSortOrder(), first.getSortOrder());
                        if (comparison == 0) {
                            comparison = Long.compare(second.getCreatedAt(), first.getCreatedAt());
                        }
                        return comparison;
                    };
                    break;
                }
                case SortType.MOST_RECENT: {
                    // Newest createdAt first, ignoring sortOrder.
                    comparator = (Comparator<DiscussionAsset>) (first, second) -> Long.compare(second.getCreatedAt(), first.getCreatedAt());
                    break;
                }
            }

            discussionAssets.sort(comparator);

            for (DiscussionAsset discussionAsset : discussionAssets) {
                discussionAsset.replies.sort(comparator);
            }
        }
    }
}
