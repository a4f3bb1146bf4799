package com.galvano.browser.privatealbum.provider;

import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

/**
 * The private album's table: one row per album file.
 */
public final class AlbumProviderContract {
    public static final String AUTHORITY = "com.extreme.privacy.fast.xpdownloader.privatealbum";

    public static final class Media implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/media");
        public static final String DATA = MediaStore.MediaColumns.DATA;
        /** 1 image, 2 video. */
        public static final String MEDIA_TYPE = "media_type";
        /** Milliseconds, -1 when unknown. */
        public static final String DURATION = "duration";
        public static final String THUMBNAIL = "thumbnail";
        /** 0 not yet seen, 1 seen. */
        public static final String SEEN = "seen";
    }
}
