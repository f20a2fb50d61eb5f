/*
 * Saves and loads groups of strings in the user's SharedPreferences. saveMap stores a whole map as
 * one JSON object whose values are each list's toString() text, and loadCategories turns each
 * value back into an insertion-ordered set keyed by integer index.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import entry.ShowItemKeys;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class CategoryStore {

    private SharedPreferences prefs;

    public CategoryStore(Context context) {
        prefs = PreferenceHelper.getUserPreferences(context);
    }

    /**
     * Drops the first and last characters, then splits on commas and trims, so "[a, b, a]" gives
     * {a, b}: duplicates collapse, and an element holding a comma comes back as two.
     */
    private static Set<String> parseSet(String string) {
        Set<String> set = new LinkedHashSet<>(); // 保持插入顺序
        if (BillUtils.isEmptyValue(string)) {
            return set;
        }
        string = string.substring(1, string.length() - 1);
        // A saved empty list "[]" reaches here as "", giving an empty set rather than one empty
        // element.
        if (string.isEmpty()) {
            return set;
        }
        String[] parts = string.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        set.addAll(Arrays.asList(parts));
        return set;
    }

    public void saveMap(String key, Map<String, List<String>> map) {
        // An exception in any step, such as a null list value, skips apply and leaves the stored
        // value unchanged.
        try {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue().toString());
            }
            String jsonString = jsonObject.toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, jsonString);
            editor.apply();
        } catch (Exception e) {

        }
    }

    /**
     * Returns null when nothing is stored. Only keys "0" to CATEGORIES.length-1 are read and
     * groups that parse empty are left out; a parse failure keeps the groups already read.
     */
    public Map<Integer, Collection<String>> loadCategories(String key) {
        String string = prefs.getString(key, null);
        if (BillUtils.isEmptyValue(string)) {
            return null;
        }
        Map<Integer, Collection<String>> map = new LinkedHashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(string);
            int n = ShowItemKeys.CATEGORIES.length;
            for (int i = 0; i < n; ++i) {
                if (!jsonObject.has(String.valueOf(i))) {
                    continue;
                }
                String group = jsonObject.getString(String.valueOf(i));
                Set<String> set = parseSet(group);
                if (!set.isEmpty()) {
                    map.put(i, set);
                }
            }
        } catch (Exception e) {

        }
        return map;
    }

}
