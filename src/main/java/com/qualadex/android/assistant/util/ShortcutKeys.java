/*
 * Holds string constants used as identifiers, with a private constructor and one shared INSTANCE.
 */
package com.qualadex.android.assistant.util;

import org.jetbrains.annotations.NotNull;

/**
 * App shortcut identifiers.
 */
public final class ShortcutKeys {

    public static final @NotNull String HOME = "home";
    public static final @NotNull String QUESTION = "question";
    public static final @NotNull String RATIONALE = "rationale";
    public static final @NotNull ShortcutKeys INSTANCE = new ShortcutKeys();

    /**
     * Private, so INSTANCE stays the only object.
     */
    private ShortcutKeys() {
		// empty
	}
}
