/*
 * Passes the stored user's first name, possibly null, to Mira's first-launch handling.
 */
package com.qualadex.android.assistant

import android.content.Context

internal suspend fun initializeFirstLaunch(
    context: Context,
) {
    val firstName = Mira.userAsset?.firstName
    Mira.handleFirstLaunch(context, firstName)
}
