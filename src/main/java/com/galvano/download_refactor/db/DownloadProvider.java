/*
 * Stores download records in a SQLite database named downloads.db through a single lazily created
 * instance. The helper opens the database on first use and creates the downloads table at that
 * point. updateFilePath rewrites the path of every record whose path equals the old one.
 */
package com.galvano.download_refactor.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvano.browser.KApplication;

/**
 * The download records.
 */
public class DownloadProvider {
    private static DownloadProvider instance;
    private final SQLiteOpenHelper helper;

    private DownloadProvider() {
        // The helper is built on the application object rather than on an activity.
        helper = new SQLiteOpenHelper(KApplication.getInstance(), "downloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, file_path TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Being synchronized keeps two threads from each building their own instance.
     */
    public static synchronized DownloadProvider getInstance() {
        if (instance == null) {
            instance = new DownloadProvider();
        }
        return instance;
    }

    public int updateFilePath(String oldPath, String newPath) {
        ContentValues values = new ContentValues();
        values.put("file_path", newPath);
        // Returns the number of rows changed, which is 0 when no record has the old path.
        return helper.getWritableDatabase().update("downloads", values, "file_path=?", new String[]{oldPath});
    }
}
