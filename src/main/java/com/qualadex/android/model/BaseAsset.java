package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * An asset stored in the content database: one row of the table behind {@link #getDatabaseUri()},
 * keyed by the server's id.
 */
public abstract class BaseAsset extends Asset {

    /**
     * Reads and writes the JSON columns (lists and nested objects as the server sent them).
     */
    protected static final Gson GSON = new Gson();

    @Expose
    protected int id;

    public BaseAsset() {
    }

    public BaseAsset(Cursor cursor) {
        // A row without an id column gives 0.
        id = getInt(cursor, "id", 0);
    }

    public BaseAsset(Parcel parcel) {
        // Reads only the id, matching the base writeToParcel. Subclasses that parcel more must
        // read it themselves.
        id = parcel.readInt();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The table this asset is stored in; null for assets the database does not keep.
     */
    public Uri getDatabaseUri() {
        return null;
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        return values;
    }

    /**
     * Writes (or replaces) the asset's row.
     */
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // A null getDatabaseUri has no table to write to, so only subclasses that override it
        // should call this.
        operations.add(ContentProviderOperation.newInsert(getDatabaseUri()).withValues(getContentValues()).build());
        return operations;
    }

    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes by id alone, so the row goes whatever its other columns hold.
        operations.add(ContentProviderOperation.newDelete(getDatabaseUri())
                .withSelection("id=?", new String[]{String.valueOf(id)}).build());
        return operations;
    }

    @Override
    public boolean equals(Object other) {
        // Equal only for the same concrete class and id. Two subclasses sharing an id differ, and
        // fields other than id are ignored. hashCode follows the same rule.
        return other != null && other.getClass() == getClass() && ((BaseAsset) other).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
    }

    /**
     * Parcels the whole asset, as its JSON after its id, for the screens it is handed to.
     */
    protected void writeJsonToParcel(Parcel dest, int flags) {
        // The id goes first, and createFromParcel skips it before reading the JSON. Keep this
        // order in step with jsonCreator.
        dest.writeInt(id);
        dest.writeString(GSON.toJson(this));
    }

    /**
     * Reads back an asset parcelled by {@link #writeJsonToParcel}.
     */
    protected static <T extends BaseAsset> Creator<T> jsonCreator(Class<T> type) {
        return new Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                // Skips the leading id; the JSON carries the id as well.
                source.readInt();
                // The plain Gson reads every non-transient field, not only the @Expose ones.
                return GSON.fromJson(source.readString(), type);
            }

            @SuppressWarnings("unchecked")
            @Override
            public T[] newArray(int size) {
                // A generic T[] cannot be created directly, so the array is built through
                // reflection from the class.
                return (T[]) Array.newInstance(type, size);
            }
        };
    }

    // Cursor readers for the subclasses: a column the query did not ask for keeps the default.

    protected static int getInt(Cursor cursor, String column, int fallback) {
        int index = cursor.getColumnIndex(column);
        // The fallback covers both a column absent from the query and a SQL NULL.
        return index == -1 || cursor.isNull(index) ? fallback : cursor.getInt(index);
    }

    protected static long getLong(Cursor cursor, String column, long fallback) {
        int index = cursor.getColumnIndex(column);
        return index == -1 || cursor.isNull(index) ? fallback : cursor.getLong(index);
    }

    protected static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A SQL NULL also comes back from the cursor as null.
        return index == -1 ? null : cursor.getString(index);
    }

    protected static boolean getBoolean(Cursor cursor, String column) {
        // An absent or NULL column reads as false.
        return getInt(cursor, column, 0) != 0;
    }

    protected static Boolean getNullableBoolean(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // Keeps three states: null for an absent or NULL column, otherwise "not 0".
        return index == -1 || cursor.isNull(index) ? null : cursor.getInt(index) != 0;
    }
}
