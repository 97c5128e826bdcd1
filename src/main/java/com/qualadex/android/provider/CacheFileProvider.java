/*
 * Exposes files in the app's cache directory to other apps through content URIs under AUTHORITY,
 * opened only through openFile. The query, insert, delete, update and getType methods do nothing
 * and return null or zero. openFile matches the URI, resolves its last path segment inside the
 * cache directory and returns a descriptor in the requested mode. Every rejected or failed request
 * ends in IllegalArgumentException.
 */
package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CacheFileProvider extends ContentProvider {

    public static final String AUTHORITY = "com.qualadex.dentalmastery.cache";
    public static final String SHARE_SCREENSHOT_NAME = "/screenshot";

    private static final int ID_DATA = 1;
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(AUTHORITY, "*", ID_DATA);
    }

    @Override
    public boolean onCreate() {
        // Nothing to do.
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Nothing to do.
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        // Nothing to do.
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // Nothing to do.
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing to do.
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        Debug.v("uri: %s", uri);

        switch (sUriMatcher.match(uri)) {
            case ID_DATA: {
                try {
                    Context context = getContext();
                    if (context != null) {
                        // Path segments come back decoded, so an encoded "..%2Fx" arrives here as
                        // "../x" and is left for the canonical check below.
                        String name = uri.getLastPathSegment();
                        if (name != null) {
                            File cacheDir = context.getCacheDir();
                            File target = new File(cacheDir, name);
                            // Only serve files that resolve to a location inside the cache directory
                            if (target.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                                return ParcelFileDescriptor.open(target, ParcelFileDescriptor.parseMode(mode));
                            } else {
                                throw new IllegalArgumentException("Unknown URI: " + uri);
                            }
                        }
                    }
                } catch (IOException exception) {
                    // FileNotFoundException from open is an IOException, so a missing file is
                    // logged here too.
                    Debug.e(exception);
                }

                // Reached on a null context, a null segment or any caught IOException.
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }

            default: {
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // Nothing to do.
        return null;
    }
}
