/*
 * Room type converters map a nullable Date to its epoch-millisecond Long and back, and null maps
 * to null both ways.
 */
package com.qualadex.android.assistant.database.converter;

import androidx.room.TypeConverter;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DateConverter {

    @NotNull
    public static final DateConverter INSTANCE = new DateConverter();

    private DateConverter() {
        // empty
    }

    @TypeConverter
    public static @Nullable Date toDate(@Nullable Long timestamp) {
        return timestamp != null ? new Date(timestamp) : null;
    }

    @TypeConverter
    public static @Nullable Long toTimestamp(@Nullable Date date) {
        // getTime() gives milliseconds, so toDate(1500L) followed by toTimestamp returns 1500L
        // unchanged.
        return date != null ? date.getTime() : null;
    }
}
