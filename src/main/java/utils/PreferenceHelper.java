/*
 * Reads and writes typed values in three SharedPreferences stores: an app-wide one named after the
 * package, one per user and one per book. The put and get helpers pick the store, then putValue
 * and getValue choose the typed editor or getter from the runtime type of the value or default. A
 * key should be read with a default of the same type it was written with.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.collection.ArraySet;

import com.fensatra.t1fxzyb.activity.BaseApplication;

import java.util.Arrays;
import java.util.Set;

public final class PreferenceHelper {
    /**
     * The file name is the book name followed by the id, so each book id has its own store.
     */
    public static SharedPreferences getBookPreferences(Context context, int bookId) {
        return context.getSharedPreferences(BaseApplication.getBookName() + bookId, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getUserPreferences(Context context) {
        // Keyed by book name plus username, so the same user has separate settings per book.
        return context.getSharedPreferences(BaseApplication.getBookName() + BaseApplication.getUsername(), Context.MODE_PRIVATE);
    }

    public static <T> void putAppValue(Context context, String key, T value) {
        putValue(getAppPreferences(context), key, value);
    }

    public static <T> void putUserValue(Context context, String key, T value) {
        putValue(getUserPreferences(context), key, value);
    }

    public static SharedPreferences getAppPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static <T> void putBookValue(Context context, int bookId, String key, T value) {
        putValue(getBookPreferences(context, bookId), key, value);
    }

    public static <T> T getAppValue(Context context, String key, T defValue) {
        return getValue(getAppPreferences(context), key, defValue);
    }

    public static <T> T getUserValue(Context context, String key, T defValue) {
        return getValue(getUserPreferences(context), key, defValue);
    }

    public static <T> T getBookValue(Context context, int bookID, String key, T defValue) {
        return getValue(getBookPreferences(context, bookID), key, defValue);
    }

    public static <T> void putValue(SharedPreferences sp, String key, T value) {
        final SharedPreferences.Editor editor = sp.edit();
        // Values of any other type, null included, are silently not written, though apply still
        // runs.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (String[].class.isInstance(value)) {
            // Arrays are stored as a string set, so element order and duplicates are lost:
            // {"a","b","a"} reads back as two elements.
            editor.putStringSet(key, new ArraySet<String>(Arrays.asList((String[]) value)));
        }
        // apply writes asynchronously, but later reads through the same SharedPreferences see the
        // new value at once.
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getValue(SharedPreferences sp, String key, T defValue) {
        // The default's type decides the getter, so a null default always ends in the exception
        // below.
        if (defValue instanceof Integer) {
            return (T) (Integer) sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Float) {
            return (T) (Float) sp.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Boolean) {
            return (T) (Boolean) sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Long) {
            return (T) (Long) sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof String) {
            return (T) (String) sp.getString(key, (String) defValue);
        } else if (defValue instanceof String[]) {
            // null marks a missing key so the array default can be returned as given.
            final Set<String> set = sp.getStringSet(key, null);
            return set == null ? defValue : (T) set.toArray(new String[0]);
        } else if (defValue instanceof Set) {
            return (T) sp.getStringSet(key, (Set<String>) defValue);
        } else {
            throw new IllegalArgumentException("not support type");
        }
    }
}
