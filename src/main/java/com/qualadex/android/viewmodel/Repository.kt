package com.qualadex.android.viewmodel

import android.content.Context
import android.os.Parcelable

/**
 * Where a view model's data comes from; parcelable so a screen can keep it in its arguments.
 */
interface Repository<T> : Parcelable {
    /**
     * Takes a context per call instead of holding one, so the repository can stay parcelable.
     */
    suspend fun getData(context: Context): T?
}
