package com.galvano.download_refactor;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DownloadDirs {
    /**
     * The app's download folder on external storage, made when create is true.
     */
    public static String getRootPath(Context context, boolean create) {
        File root = new File(Environment.getExternalStorageDirectory(), "XPDownloader");
        if (create) {
            root.mkdirs();
        }
        return root.getPath();
    }
}
