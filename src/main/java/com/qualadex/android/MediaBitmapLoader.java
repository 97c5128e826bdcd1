/*
 * Supplies bitmaps to the media3 player, decoding raw image bytes with BitmapFactory and loading
 * URIs through Picasso. Both kinds of work are queued as futures on one background thread that all
 * instances share.
 */
package com.qualadex.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.media3.common.util.BitmapLoader;
import androidx.media3.common.util.Util;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.squareup.picasso.Picasso;

import java.util.concurrent.Executors;

public class MediaBitmapLoader implements BitmapLoader {
    /**
     * The memoized supplier creates one single-thread executor, on the first construction, and
     * hands it to every loader. Decodes and loads from all instances therefore run one at a time,
     * in the order they were submitted.
     */
    private static final Supplier<ListeningExecutorService> DEFAULT_EXECUTOR_SERVICE =
            Suppliers.memoize(() -> MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor()));

    private final ListeningExecutorService executorService;

    public MediaBitmapLoader() {
        executorService = DEFAULT_EXECUTOR_SERVICE.get();
    }

    private Bitmap getBitmap(@NonNull Uri uri) {
        Debug.v("uri: %s", uri.toString());

        Bitmap bitmap = null;
        // Picasso's get() blocks, so this runs only on the executor thread. Any exception is
        // logged and turned into null, so the future completes with null rather than failing.
        try {
            bitmap = Picasso.get().load(uri).get();
        } catch (Exception e) {
            Debug.v(e);
        }
        return bitmap;
    }

    @Override
    public boolean supportsMimeType(@NonNull String mimeType) {
        return Util.isBitmapFactorySupportedMimeType(mimeType);
    }

    @NonNull
    @Override
    public ListenableFuture<Bitmap> decodeBitmap(@NonNull byte[] imageBytes) {
        return executorService.submit(() -> BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
    }

    @NonNull
    @Override
    public ListenableFuture<Bitmap> loadBitmap(@NonNull Uri uri) {
        return executorService.submit(() -> getBitmap(uri));
    }
}
