package com.qualadex.android

import android.content.Context
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import com.qualadex.android.activity.SplashActivity
import com.qualadex.android.assistant.Mira
import com.qualadex.android.assistant.database.MiraDatabase
import org.robolectric.Robolectric

/**
 * What the platform does when the app's process starts: it creates the manifest's start-up provider,
 * which starts WorkManager. Robolectric creates no providers and keeps static state from the tests
 * before, which a new process would not have, so that state is cleared first.
 */
fun startProcess(context: Context) {
    // Nulling these singletons makes the next getInstance build afresh against this test's
    // application, as it would in a new process.
    for ((type, field) in listOf(WorkManagerImpl::class.java to "sDefaultInstance",
        WorkManagerImpl::class.java to "sDelegatedInstance", AppInitializer::class.java to "sInstance",
        MiraDatabase::class.java to "INSTANCE")) {
        type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
    }
    SplashActivity::class.java.getDeclaredField("sContentRequested").apply { isAccessible = true }.set(null, false)
    Mira.userAsset = null
    Mira.config = null
    Mira.aiUser = null
    Mira.aiEvents = null
    Mira.aiNotifications = null
    Mira.aiShortcuts = null
    Mira.rateLimitSafeguards = null
    // The authority must match the manifest's provider; creating the provider runs the start-up
    // initializers.
    Robolectric.setupContentProvider(InitializationProvider::class.java, "com.qualadex.android.androidx-startup")
}
