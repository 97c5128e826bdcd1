package com.qualadex.android.model;

import android.os.Parcelable;

/**
 * Root of everything the app shows or passes between screens.
 */
public abstract class Asset implements Parcelable {
}
