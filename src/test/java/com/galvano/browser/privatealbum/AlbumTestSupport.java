/*
 * Seeds the private album for tests and opens AlbumActivity on it. image() and video() write a
 * real file into the album directory and add its provider row through insert(). open() sets the
 * static album mode, builds and sets up the activity, and waits for the folder grid's adapter
 * before returning the controller. frame() advances the main looper by 100 ms so that posted and
 * delayed work runs.
 */
package com.galvano.browser.privatealbum;

import android.content.ContentValues;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.GridView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.extreme.privacy.fast.xpdownloader.R;
import com.galvano.browser.TestWait;
import com.galvano.browser.privatealbum.provider.AlbumProviderContract.Media;
import com.galvano.browser.privatealbum.utils.AlbumDataManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Puts files and their rows into the album, and opens the album screen on them.
 */
public final class AlbumTestSupport {
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Creates the directory on demand so the FileOutputStreams below can open files in it.
     */
    public static File albumDir() {
        File dir = AlbumDataManager.getAlbumDir(app());
        dir.mkdirs();
        return dir;
    }

    /**
     * Writes a 64x48 PNG filled with one colour and adds a row of type 1 with duration -1, seen
     * flag 1 and no thumbnail.
     */
    public static File image(String name, int color) throws Exception {
        File file = new File(albumDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        insert(file, 1, -1, 1, null);
        return file;
    }

    /**
     * Writes 2048 zero bytes, so the size shown is formatFileSize of 2048. The thumbnail PNG is
     * made with image(), and that row is then deleted so the thumbnail does not also appear as an
     * album image.
     */
    public static File video(String name, int durationMs, int seen) throws Exception {
        File file = new File(albumDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[2048]);
        out.close();
        insert(file, 2, durationMs, seen, Uri.fromFile(image("thumb_" + name + ".png", Color.DKGRAY)).toString());
        app().getContentResolver().delete(Media.CONTENT_URI, Media.DATA + "=?",
                new String[]{new File(albumDir(), "thumb_" + name + ".png").getPath()});
        return file;
    }

    public static Uri insert(File file, int type, int durationMs, int seen, String thumbnail) {
        ContentValues values = new ContentValues();
        values.put(Media.DATA, file.getPath());
        values.put(Media.MEDIA_TYPE, type);
        values.put(Media.DURATION, durationMs);
        values.put(Media.SEEN, seen);
        values.put(Media.THUMBNAIL, thumbnail);
        return app().getContentResolver().insert(Media.CONTENT_URI, values);
    }

    /**
     * The mode is static, so it is set before the activity is built. The wait is skipped when the
     * activity finished during setup or has no album grid.
     */
    public static ActivityController<AlbumActivity> open(int albumMode, Intent intent) throws Exception {
        AlbumActivity.setAlbumMode(albumMode);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ActivityController<AlbumActivity> controller = Robolectric.buildActivity(AlbumActivity.class, intent).setup();
        AlbumActivity activity = controller.get();
        if (!activity.isFinishing() && activity.findViewById(R.id.album_gridview) != null) {
            TestWait.until(() -> ((GridView) activity.findViewById(R.id.album_subfolder_gridview)).getAdapter() != null);
        }
        frame();
        return controller;
    }

    /** Runs what the main thread has queued, layout frames included. */
    public static void frame() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
}
