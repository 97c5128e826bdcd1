package com.qualadex.android.dialog

import android.os.Bundle

/**
 * Hears what a bottom sheet gathered (its result) when it is dismissed.
 */
fun interface OnDismissWithResultListener {
    /**
     * A fun interface, so a Kotlin lambda taking the result Bundle can stand for it.
     */
    fun onDismissWithResult(result: Bundle)
}
