/*
 * Serves the private album's media table from a SQLite database as a content provider. Every
 * operation accepts either the table URI or a row URI. The where and args helpers together add an
 * _ID match for a row URI, so the same query, update and delete code works for both. Writes notify
 * observers of the URI they were given. openFile looks up a row's stored file path and opens that
 * file read-only.
 */
package com.galvano.browser.privatealbum.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.galvano.browser.privatealbum.provider.AlbumProviderContract.Media;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stores the album's rows in SQLite; a row URI (CONTENT_URI/id) addresses one row and its file.
 */
public class AlbumProvider extends ContentProvider {
    private static final String TABLE = "media";
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The database is at version 1, and onCreate runs only when the database file is first
        // created. Editing this CREATE statement alone therefore leaves existing databases
        // unchanged; a schema change needs a version bump with onUpgrade code.
        helper = new SQLiteOpenHelper(getContext(), "private_album.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (" + Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Media.DATA + " TEXT, " + Media.MEDIA_TYPE + " INTEGER, " + Media.DURATION
                        + " INTEGER DEFAULT -1, " + Media.THUMBNAIL + " TEXT, " + Media.SEEN + " INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * For a row URI, joins "_id=?" to any caller selection with AND. For example, media/5 with
     * "seen=0" becomes "(seen=0) AND (_id=?)", and an empty selection becomes just "_id=?".
     */
    private static String where(Uri uri, String selection) {
        return isRow(uri) ? DatabaseUtils.concatenateWhere(selection, Media._ID + "=?") : selection;
    }

    /**
     * Must stay in step with where: the row id is appended last so it binds to the _id placeholder
     * that where adds at the end. For example, args {"0"} for media/5 become {"0","5"}.
     */
    private static String[] args(Uri uri, String[] selectionArgs) {
        return isRow(uri) ? DatabaseUtils.appendSelectionArgs(selectionArgs,
                new String[]{String.valueOf(ContentUris.parseId(uri))}) : selectionArgs;
    }

    /**
     * Decides by the number of path segments: "media" alone is the table, and "media/5" is a row.
     */
    private static boolean isRow(Uri uri) {
        return uri.getPathSegments().size() > 1;
    }

    private void notifyChange(Uri uri) {
        Context context = getContext();
        context.getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
                args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        // A negative id means the insert failed, and then no notification is sent.
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        // The returned URI is built on CONTENT_URI whatever URI was passed in.
        return ContentUris.withAppendedId(Media.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(TABLE, where(uri, selection), args(uri, selectionArgs));
        // Observers are notified even when no row was deleted.
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(TABLE, values, where(uri, selection), args(uri, selectionArgs));
        notifyChange(uri);
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Reuses query, so a row URI restricts the result to that row, while a table URI takes
        // whichever row comes back first.
        Cursor cursor = query(uri, new String[]{Media.DATA}, null, null, null);
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            // The file is opened read-only whatever mode the caller asks for, and the descriptor
            // stays valid after the cursor is closed.
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
