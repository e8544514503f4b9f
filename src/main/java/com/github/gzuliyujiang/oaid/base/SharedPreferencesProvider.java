/*
 * Wraps the private "game_oaid" SharedPreferences file. A single Editor, created in the
 * constructor, is reused by every put, remove and clear, and each of them ends with apply. Apply
 * makes the change visible to reads at once and writes it to disk later. Getters return boxed
 * wrappers of the stored primitives.
 */
package com.github.gzuliyujiang.oaid.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class SharedPreferencesProvider {

    private SharedPreferences sharedPreferences;

    /**
     * Shared by all writes; each write commits with apply, so no edit stays pending.
     */
    private SharedPreferences.Editor editor;

    public SharedPreferencesProvider(Context context) {
        sharedPreferences = context.getSharedPreferences("game_oaid", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public void putInt(String key, int data) {
        editor.putInt(key, data);
        editor.apply();
    }

    public void putString(String key, String data) {
        editor.putString(key, data);
        editor.apply();
    }

    public void putBoolean(String key, boolean data) {
        editor.putBoolean(key, data);
        editor.apply();
    }

    /**
     * The Long is unboxed when passed to the editor, so it must be non-null.
     */
    public void putLong(String key, Long data) {
        editor.putLong(key, data);
        editor.apply();
    }

    public void putStringSet(String key, Set<String> data) {
        editor.putStringSet(key, data);
        editor.apply();
    }

    public void putFloat(String key, float data) {
        editor.putFloat(key, data);
        editor.apply();
    }

    public void remove(String key) {
        editor.remove(key);
        editor.apply();
    }

    /**
     * Removes every key in the file, including the cached "oaid" entry that IdsManager reads.
     */
    public void clear() {
        editor.clear();
        editor.apply();
    }

    public Integer getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public Float getFloat(String key, float defaultValue) {
        return sharedPreferences.getFloat(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public Long getLong(String key, long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    public Boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return sharedPreferences.getStringSet(key, defaultValue);
    }

}
