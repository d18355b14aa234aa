/*
 * Thin wrappers over the app's default SharedPreferences: typed getters and setters, a Gson JSON
 * round trip for any object, and one string set kept under a fixed key. Each put writes through a
 * fresh Editor with apply, so later reads see the value at once while the disk write finishes in
 * the background.
 */
package app.util;

import static android.preference.PreferenceManager.getDefaultSharedPreferences;

import android.content.Context;
import android.content.SharedPreferences.Editor;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.util.Set;

/** @noinspection unused*/
public abstract class PrefsUtils {
    @NonNull
    public static Boolean getBoolean(Context context, String key, Boolean defValue) {
        // defValue is unboxed when passed on, so a null default throws NullPointerException.
        return getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static Object getObject(Context context, String key, Object defaultObject, Class<?> classOfT) {
        Gson gson = new Gson();
        // The default is serialized first so that both the stored case and the default case go
        // through fromJson. With nothing stored, the caller gets a new object with the default's
        // fields, not the same instance, and a null default comes back as null through the JSON
        // text "null".
        String json = gson.toJson(defaultObject);
        String productFromShared = getDefaultSharedPreferences(context).getString(key, json);
        // The caller must cast the result; stored text that is not valid JSON for classOfT makes
        // Gson throw.
        return gson.fromJson(productFromShared, classOfT);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static long getLong(Context context, String key) {
        // A missing key reads as 0.
        return getDefaultSharedPreferences(context).getLong(key, 0L);
    }

    public static String getString(Context context, String key, String defValue) {
        return getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static Set getStringSet(Context context, Set defValue) {
        // The key is fixed, so every caller of getStringSet and putStringSet shares one single
        // set.
        return getDefaultSharedPreferences(context).getStringSet("key_tour_guide_string_set", defValue);
    }

    public static void putBoolean(Context context, String key, Boolean value) {
        Editor editor = getDefaultSharedPreferences(context).edit();
        // value is unboxed, so passing null throws NullPointerException.
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putInt(Context context, String key, int value) {
        Editor editor = getDefaultSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putLong(Context context, String key, long value) {
        Editor editor = getDefaultSharedPreferences(context).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putString(Context context, String key, String value) {
        Editor editor = getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putStringSet(Context context, Set set) {
        Editor editor = getDefaultSharedPreferences(context).edit();
        editor.putStringSet("key_tour_guide_string_set", set);
        editor.apply();
    }

    public static void putObject(Context context, String key, Object object) {
        String json = new Gson().toJson(object);
        Editor editor = getDefaultSharedPreferences(context).edit();
        // Stored as a plain string, so getString on the same key returns the raw JSON, while
        // getInt or getBoolean on it throws ClassCastException.
        editor.putString(key, json);
        editor.apply();
    }
}
