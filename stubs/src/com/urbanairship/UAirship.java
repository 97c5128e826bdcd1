/*
 * Stand-in for Urban Airship's SDK (com.urbanairship), which no registry here serves: only the
 * members the app calls, keeping push settings (and, in messagecenter, the inbox) in memory.
 */
package com.urbanairship;

import com.urbanairship.push.PushManager;

/**
 * The SDK's entry point; the stand-in is always ready.
 */
public final class UAirship {

    private static final UAirship INSTANCE = new UAirship();

    private final PushManager pushManager = new PushManager();

    private UAirship() {
    }

    public static boolean isFlying() {
        // The SDK's isFlying stays false until takeOff completes.
        return true;
    }

    public static UAirship shared() {
        return INSTANCE;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
