package com.qualadex.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The backend path (under https://backend.example/api/v3/) that serves the assets of a model class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Api {
    /**
     * Relative to the backend path in the class comment. RUNTIME retention keeps it readable by
     * reflection.
     */
    String path();
}
