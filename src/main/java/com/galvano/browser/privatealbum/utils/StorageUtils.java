package com.galvano.browser.privatealbum.utils;

import android.preference.PreferenceManager;

import com.galvano.browser.KApplication;

import java.io.File;

/**
 * The folder that downloads are saved in, as the folder chooser stores it.
 */
public class StorageUtils {
    private static final String KEY_SAVED_PATH = "saved_path";

    public static String getSavedPath() {
        return PreferenceManager.getDefaultSharedPreferences(KApplication.getInstance()).getString(KEY_SAVED_PATH, "");
    }

    public static void setSavedPath(String path) {
        PreferenceManager.getDefaultSharedPreferences(KApplication.getInstance()).edit().putString(KEY_SAVED_PATH, path).apply();
    }

    /**
     * @return true when the path is empty or names no existing folder
     */
    public static boolean isInvalidPath(String path) {
        return path == null || path.isEmpty() || !new File(path).isDirectory();
    }

    public static boolean isWritable(String path) {
        File dir = path == null ? null : new File(path);
        return dir != null && dir.isDirectory() && dir.canWrite();
    }
}
