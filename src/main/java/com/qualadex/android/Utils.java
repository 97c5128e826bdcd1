package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Small shared steps of the screens: opening content and formatting counts.
 */
public final class Utils {

    public static final String DESTINATION_DECK = "internal_deck";
    public static final String DESTINATION_CARD = "internal_card";
    public static final String KEY_DASHBOARD_NAME = "key_dashboard_name";
    public static final String DESTINATION_SEARCH = "internal_search";
    private static final String DEEPLINK_SCHEME = "qualadex";
    private static final String DEEPLINK_HOST = "navigation";

    private Utils() {
    }

    public static NavigationItemAsset createNavigationItem(String destination, int resourceId, String name) {
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination(destination);
        navigationItemAsset.setResourceId(resourceId);
        navigationItemAsset.setName(name);
        return navigationItemAsset;
    }

    /**
     * A link that opens the navigation item: qualadex://navigation?destination=...&amp;resource_id=...
     */
    public static Uri createDeeplinkUri(NavigationItemAsset navigationItemAsset) {
        // Uri.Builder encodes each value, and getQueryParameter decodes it. A name such as "Q&A"
        // is written as "Q%26A" and reads back whole.
        Uri.Builder builder = new Uri.Builder().scheme(DEEPLINK_SCHEME).authority(DEEPLINK_HOST)
                .appendQueryParameter("destination", navigationItemAsset.getNavigationDestination())
                .appendQueryParameter("resource_id", String.valueOf(navigationItemAsset.getResourceId()));
        // A missing name is left out of the link, and it reads back as null.
        if (navigationItemAsset.getName() != null) {
            builder.appendQueryParameter("name", navigationItemAsset.getName());
        }
        return builder.build();
    }

    /**
     * The navigation item a link of {@link #createDeeplinkUri} opens, or null for any other link.
     */
    @Nullable
    public static NavigationItemAsset getNavigationItemAssetFromUri(Context context, Uri uri) {
        // Any link with another scheme or host, or without a destination, gives null rather than
        // an item with no destination.
        if (uri == null || !DEEPLINK_SCHEME.equals(uri.getScheme()) || !DEEPLINK_HOST.equals(uri.getHost())
                || uri.getQueryParameter("destination") == null) {
            return null;
        }
        // A missing resource_id reads as 0, the id search is opened with. A value that is not a
        // whole number throws NumberFormatException, which is not caught here.
        String resourceId = uri.getQueryParameter("resource_id");
        return createNavigationItem(uri.getQueryParameter("destination"),
                resourceId == null ? 0 : Integer.parseInt(resourceId), uri.getQueryParameter("name"));
    }

    /**
     * The activity a context belongs to, if any.
     */
    @Nullable
    public static Activity getActivity(Context context) {
        // Unwraps ContextWrapper layers until it reaches an Activity or a context that wraps
        // nothing. An application or service context ends as null.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    public static void openSearchViaWidget(Context context) {
        // The context must be an Activity; any other context makes the cast throw
        // ClassCastException.
        FragmentFactory.setFragment((Activity) context, createNavigationItem(DESTINATION_SEARCH, 0, null));
    }

    public static int getSearchWidgetColor(Context context) {
        return context.getColor(R.color.mastery_blue_500);
    }

    public static void openDeckAsset(Context context, DeckAsset deckAsset) {
        FragmentFactory.setFragment((Activity) context, createNavigationItem(DESTINATION_DECK, deckAsset.getId(),
                deckAsset.getTitle()));
    }

    /**
     * Opens what a card points at: its deck, its media (played alone), or the card itself.
     */
    public static void openCardAsset(Context context, CardAsset cardAsset) {
        if (cardAsset.getAsset() instanceof DeckAsset) {
            openDeckAsset(context, (DeckAsset) cardAsset.getAsset());
        } else if (cardAsset.getAsset() instanceof AttachmentAsset) {
            AttachmentAsset attachmentAsset = (AttachmentAsset) cardAsset.getAsset();
            // The list holds only this attachment, so playback has no other item to go on to.
            MediaHelper.startMediaAttachments(context, attachmentAsset, Collections.singletonList(attachmentAsset));
        } else {
            FragmentFactory.setFragment((Activity) context, createNavigationItem(DESTINATION_CARD, cardAsset.getId(),
                    cardAsset.getTitle()));
        }
    }

    /**
     * Tells the item which dashboard it was opened from (for analytics).
     */
    /**
     * Whether the device has a connected network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void copyDashboardNameBundleExtra(NavigationItemAsset from, NavigationItemAsset to) {
        // Overwrites any dashboard name already in the bundle of to. A null name is stored as
        // null.
        to.getExtraBundle().putString(KEY_DASHBOARD_NAME, from.getName());
    }

    /**
     * "3 of 10 items": what the user owns out of the total, with the noun for the total.
     */
    public static CharSequence getStatusText(Context context, String singular, String plural, int purchased, int total) {
        // The noun follows the total, not the owned count: "0 of 1 item", "1 of 10 items".
        return context.getString(R.string.status_x_of_y, purchased, total, total == 1 ? singular : plural);
    }

    /**
     * The image to show for an attachment: its own URL (the width is what the image will be shown at,
     * 0 for any).
     */
    @Nullable
    public static String getImagePreviewUrl(Context context, AttachmentAsset attachmentAsset, int width) {
        return attachmentAsset.getUrl();
    }

    /**
     * Now, in UTC (the question of the day changes at midnight UTC) or local time.
     */
    public static Calendar getQuestionOfTheDayCalendar(boolean utc) {
        // Locale.US fixes locale-dependent fields, such as the first day of the week, on every
        // device.
        return Calendar.getInstance(utc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault(), Locale.US);
    }

    public static void setQuestionOfTheDayCalendarToStartOfDay(Calendar calendar) {
        // HOUR_OF_DAY rather than HOUR, so the time is 00:00:00.000 whatever the AM/PM field
        // holds.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * SimpleDateFormat keeps mutable state, so a new instance per call avoids sharing one across
     * threads.
     */
    private static SimpleDateFormat iso8601(boolean utc, boolean dateOnly) {
        // Locale.US keeps the digits ASCII in any device language. XXX writes "Z" for UTC and an
        // offset such as "+02:00" otherwise.
        SimpleDateFormat format = new SimpleDateFormat(dateOnly ? "yyyy-MM-dd" : "yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        format.setTimeZone(utc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
        return format;
    }

    /**
     * "2026-12-12" (dateOnly) or "2026-12-12T10:30:00Z", in UTC or local time.
     */
    public static String formatCalendarAsISO8601(Calendar calendar, boolean utc, boolean dateOnly) {
        return iso8601(utc, dateOnly).format(calendar.getTime());
    }

    /**
     * Reads a date ("2026-12-12") or a date and time; null when there is none or it does not parse.
     */
    @Nullable
    public static Calendar parseISO8601StringAsCalendar(@Nullable String text, boolean utc) {
        if (text == null) {
            return null;
        }
        try {
            // The calendar uses the same zone as the format, so its fields read in that zone.
            Calendar calendar = getQuestionOfTheDayCalendar(utc);
            // Ten characters or fewer count as a date only: "2026-12-12" is exactly 10, and it
            // parses as midnight in the chosen zone. Anything longer must carry a time and an
            // offset.
            calendar.setTime(iso8601(utc, text.length() <= 10).parse(text));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    public static Document createJsoupDocument(@Nullable String html) {
        // Null reads as an empty body, so callers always get a document.
        return Jsoup.parseBodyFragment(html == null ? "" : html);
    }
}
