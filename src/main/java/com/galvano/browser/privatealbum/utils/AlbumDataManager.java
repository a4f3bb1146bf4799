package com.galvano.browser.privatealbum.utils;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.galvano.browser.privatealbum.AlbumActivity;
import com.galvano.browser.privatealbum.provider.AlbumProviderContract.Media;
import com.galvano.download_refactor.DownloadDirs;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The album's rows, read from its provider and kept in memory, newest first.
 */
public class AlbumDataManager {
    public static final int LOAD_MODE = 1;
    private static volatile AlbumDataManager instance;

    private final Context context;
    private final List<VideoInfo> items = new ArrayList<VideoInfo>();
    private volatile boolean stale;

    private AlbumDataManager(Context context) {
        this.context = context;
    }

    /**
     * Reads the album's rows through the given context's provider.
     */
    public static void load(Context context, int mode) {
        AlbumDataManager manager = new AlbumDataManager(context.getApplicationContext());
        instance = manager;
        manager.reload();
    }

    /**
     * @return null before the first load
     */
    public static AlbumDataManager getInstance() {
        return instance;
    }

    /**
     * The album folder, .privatealbum under the download root.
     */
    public static File getAlbumDir(Context context) {
        return new File(DownloadDirs.getRootPath(context, false), ".privatealbum");
    }

    public synchronized void reload() {
        items.clear();
        Cursor cursor = context.getContentResolver().query(Media.CONTENT_URI, null, null, null, Media._ID + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                items.add(ImageUtils.fromCursor(cursor));
            }
            cursor.close();
        }
        stale = false;
    }

    /**
     * @return the videos when the album shows videos (mode 2), else the images
     */
    public synchronized List<VideoInfo> getMediaItems() {
        if (stale) {
            reload();
        }
        int type = AlbumActivity.getAlbumMode() == 2 ? 2 : 1;
        List<VideoInfo> result = new ArrayList<VideoInfo>();
        for (VideoInfo item : items) {
            if (item.getMediaType() == type) {
                result.add(item);
            }
        }
        return result;
    }

    public List<String> getFolderNames() {
        File[] dirs = getAlbumDir(context).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        List<String> names = new ArrayList<String>();
        if (dirs != null) {
            Arrays.sort(dirs);
            for (File dir : dirs) {
                names.add(dir.getName());
            }
        }
        return names;
    }

    /**
     * Marks the rows stale: they are read again before the next answer.
     */
    public void invalidate() {
        stale = true;
    }

    public synchronized void addItem(VideoInfo item) {
        if (!items.contains(item)) {
            items.add(0, item);
        }
    }

    public synchronized void removeItem(VideoInfo item) {
        items.remove(item);
    }

    synchronized void onFileRenamed(String oldPath, String newPath) {
        for (VideoInfo item : items) {
            if (oldPath.equals(item.getFilePath())) {
                item.setFilePath(newPath);
            }
        }
    }

    /**
     * The camera's output path, stored in the preferences by whatever starts the camera; "" when
     * no picture is pending.
     */
    public String getTakenPicturePath() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("taken_picture_path", "");
    }
}
