/*
 * Connects album code to two content providers: the album's own provider, reached through
 * Media.CONTENT_URI, and the system image store. Rows read from the album provider become
 * VideoInfo objects through fromCursor, which AlbumDataManager also uses when reloading.
 * insertToMediaProvider adds an image row and then fires the single static download-complete
 * callback. onFileRenamed passes a path change to the in-memory list only once that list has been
 * loaded. The system-store helpers swallow runtime errors and return -1 or do nothing.
 */
package com.galvano.browser.privatealbum.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galvano.browser.privatealbum.provider.AlbumProviderContract.Media;

import java.io.File;

/**
 * Reads and changes the album's rows and files.
 */
public class ImageUtils {
    public interface DownloadCompleteCallback {
        void onDownloadComplete();
    }

    /**
     * Only one callback is held: setting a new one replaces the previous one, and null disables
     * it.
     */
    private static DownloadCompleteCallback downloadCompleteCallback;

    public static void setDownloadCompleteCallback(DownloadCompleteCallback callback) {
        downloadCompleteCallback = callback;
    }

    /**
     * Expects all six album columns in the cursor, as a null projection returns them, and
     * getColumnIndexOrThrow throws IllegalArgumentException if one is missing. The content URI is
     * rebuilt from the row id, so id 7 gives CONTENT_URI/7, which is the value VideoInfo equality
     * compares.
     */
    static VideoInfo fromCursor(Cursor c) {
        long id = c.getLong(c.getColumnIndexOrThrow(Media._ID));
        return new VideoInfo(c.getString(c.getColumnIndexOrThrow(Media.DATA)),
                ContentUris.withAppendedId(Media.CONTENT_URI, id).toString(),
                c.getString(c.getColumnIndexOrThrow(Media.THUMBNAIL)),
                c.getInt(c.getColumnIndexOrThrow(Media.MEDIA_TYPE)),
                c.getInt(c.getColumnIndexOrThrow(Media.DURATION)),
                c.getInt(c.getColumnIndexOrThrow(Media.SEEN)));
    }

    /**
     * @return the album row for the path, or null when there is none
     */
    public static VideoInfo createMediaItem(Context context, String path) {
        if (path == null) {
            return null;
        }
        // Matches the stored path exactly; if several rows share a path, the first one returned
        // wins.
        Cursor cursor = context.getContentResolver().query(Media.CONTENT_URI, null, Media.DATA + "=?", new String[]{path}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Adds an image row for the path and tells the download-complete callback.
     */
    public static void insertToMediaProvider(Context context, String path) {
        ContentValues values = new ContentValues();
        values.put(Media.DATA, path);
        // Always typed as an image (1). Duration and seen take the table defaults of -1 and 0.
        values.put(Media.MEDIA_TYPE, 1);
        // The callback still fires if the insert fails and returns null.
        context.getContentResolver().insert(Media.CONTENT_URI, values);
        if (downloadCompleteCallback != null) {
            downloadCompleteCallback.onDownloadComplete();
        }
    }

    /**
     * Deletes the file and its row; a file:// URI deletes just that file.
     */
    public static void deleteMedia(Context context, Uri uri) {
        // A file URI has no album row, so only the file is removed.
        if ("file".equals(uri.getScheme())) {
            new File(uri.getPath()).delete();
            return;
        }
        // The path is read before the row is deleted, because the row is what holds it.
        String path = getPathFromUri(context, uri);
        if (path != null) {
            new File(path).delete();
        }
        context.getContentResolver().delete(uri, null, null);
    }

    /**
     * Returns the number of rows updated, which for an album row URI is 0 or 1.
     */
    public static int updateMediaStore(Context context, Uri uri, ContentValues values) {
        return context.getContentResolver().update(uri, values, null, null);
    }

    public static String getPathFromUri(Context context, Uri uri) {
        // Works for album and system-store URIs alike, since both expose the DATA column, and
        // returns null when there is no row.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The cached album item follows its renamed file.
     */
    public static void onFileRenamed(String oldPath, String newPath) {
        AlbumDataManager manager = AlbumDataManager.getInstance();
        if (manager != null) {
            manager.onFileRenamed(oldPath, newPath);
        }
    }

    /**
     * @return the id of the newest photo in the system media store (the camera's copy), or -1
     */
    public static int getTakenPhotoId(Context context) {
        try {
            // "Newest" here means the highest _ID, not the latest date taken. A SecurityException
            // from missing storage permission is a RuntimeException, so it also yields -1.
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media._ID + " DESC");
            if (cursor == null) {
                return -1;
            }
            try {
                return cursor.moveToFirst() ? cursor.getInt(0) : -1;
            } finally {
                cursor.close();
            }
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Removes a photo's row from the system media store, and its file too when deleteFile is set.
     */
    public static void deleteFromMediaProvider(Context context, int id, boolean deleteFile) {
        // When the file is to be deleted, its path must be read before the row is deleted.
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        try {
            if (deleteFile) {
                String path = getPathFromUri(context, uri);
                if (path != null) {
                    new File(path).delete();
                }
            }
            context.getContentResolver().delete(uri, null, null);
        } catch (RuntimeException ignored) {
        }
    }
}
