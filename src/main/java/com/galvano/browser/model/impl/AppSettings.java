/*
 * Reads and writes user flags, counts and a saved image path in the default shared preferences,
 * through one shared instance. Each getter and setter pair shares a key string. Every setter goes
 * through put, which picks the typed editor call from the value's runtime type and saves with
 * apply.
 */
package com.galvano.browser.model.impl;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galvano.browser.KApplication;

/**
 * The app's settings, kept in its default preferences.
 */
public class AppSettings {
    private static final AppSettings INSTANCE = new AppSettings();

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    /**
     * Fetched again on each call from KApplication, so the application must have been created
     * first.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(KApplication.getInstance());
    }

    /**
     * A value that is neither a Boolean nor an Integer is cast to String, so any other type throws
     * ClassCastException. A null value reaches putString, which removes the key; for example,
     * setSavedImagePath(null) makes the getter return its null default.
     */
    private void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, (String) value);
        }
        // apply writes to disk in the background, and an immediate read sees the new value from
        // the in-memory copy.
        editor.apply();
    }

    public boolean isNameEditUntouched() {
        // Defaults to true, unlike the other flags, so a fresh install reports the name edit as
        // untouched.
        return prefs().getBoolean("name_edit_untouched", true);
    }

    public void setNameEditUntouched(boolean untouched) {
        put("name_edit_untouched", untouched);
    }

    public boolean isSmartDialogActive() {
        return prefs().getBoolean("smart_dialog_active", false);
    }

    public void setSmartDialogActive(boolean active) {
        put("smart_dialog_active", active);
    }

    public boolean isAlbumAllSelected() {
        return prefs().getBoolean("album_all_selected", false);
    }

    public void setAlbumAllSelected(boolean allSelected) {
        put("album_all_selected", allSelected);
    }

    public String getSavedImagePath() {
        return prefs().getString("saved_image_path", null);
    }

    public void setSavedImagePath(String path) {
        put("saved_image_path", path);
    }

    public int getAlbumDeleteCount() {
        return prefs().getInt("album_delete_count", 0);
    }

    public void setAlbumDeleteCount(int count) {
        put("album_delete_count", count);
    }

    public int getAlbumKeepCount() {
        return prefs().getInt("album_keep_count", 0);
    }

    public void setAlbumKeepCount(int count) {
        put("album_keep_count", count);
    }
}
