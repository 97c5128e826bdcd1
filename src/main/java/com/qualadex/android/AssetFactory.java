package com.qualadex.android;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.ResponseData;

import java.util.ArrayList;

/**
 * Parses server responses into assets: a JSON array of assets, an object holding that array under
 * the class's {@link Api} path, or a single asset object. Only {@code @Expose} fields are read.
 */
public final class AssetFactory {

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private AssetFactory() {
    }

    /**
     * The parsed assets, or null when the content is no JSON object or array.
     */
    public static <T> ResponseData<T> createAssetsFromResponse(Class<T> assetClass, String content) {
        // Missing content gives null, the same result as content that cannot be parsed.
        if (content == null) {
            return null;
        }
        try {
            JsonElement json = JsonParser.parseString(content);
            Api api = assetClass.getAnnotation(Api.class);
            // The Api path unwraps an envelope object. An object without that key is read as one
            // asset.
            if (json.isJsonObject() && api != null && json.getAsJsonObject().has(api.path())) {
                json = json.getAsJsonObject().get(api.path());
            }
            ArrayList<T> assets = new ArrayList<>();
            if (json.isJsonArray()) {
                for (JsonElement element : json.getAsJsonArray()) {
                    assets.add(GSON.fromJson(element, assetClass));
                }
            } else if (json instanceof JsonObject) {
                assets.add(GSON.fromJson(json, assetClass));
            } else {
                // A bare primitive or a JSON null also gives null.
                return null;
            }
            return new ResponseData<>(assets);
        } catch (JsonParseException | IllegalStateException e) {
            Debug.v("Cannot parse %s: %s", assetClass.getSimpleName(), e);
            return null;
        }
    }
}
