/*
 * Room type converters store a MessageRating as its constant name string and restore it, and null
 * passes through as null.
 */
package com.qualadex.android.assistant.database.converter;

import androidx.room.TypeConverter;

import com.qualadex.android.assistant.database.model.MessageRating;

import org.jetbrains.annotations.Nullable;

public final class MessageRatingConverter {

    @TypeConverter
    public final @Nullable String fromRating(@Nullable MessageRating rating) {
        return rating != null ? rating.name() : null;
    }

    @TypeConverter
    public final @Nullable MessageRating toRating(@Nullable String ratingName) {
        // valueOf throws IllegalArgumentException for a stored string that matches no constant
        // name.
        return ratingName != null ? MessageRating.valueOf(ratingName) : null;
    }
}
