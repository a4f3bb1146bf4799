/*
 * Runs the app under Robolectric with native graphics on a 360 by 640 dp screen, creates sample
 * album images, a folder and videos, then opens three screens in turn. show lets each screen
 * settle, collects the texts of its visible views depth-first, prints them on one line and draws
 * the window into a PNG under target/screens. The sample files and folders are made before the
 * screens that list them are opened.
 */
package com.galvano.browser;

import static com.galvano.browser.privatealbum.AlbumTestSupport.frame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvano.browser.privatealbum.AlbumActivity;
import com.galvano.browser.privatealbum.AlbumTestSupport;
import com.galvano.browser.privatealbum.LocationSelectionActivity;
import com.galvano.download_refactor.DownloadDirs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command: KApplication from the manifest, then each screen on a few album files; prints
 * each screen's visible texts and saves a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    private static void texts(View view, List<String> out) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees add no
        // text.
        if (!view.isShown()) {
            return;
        }
        // Empty TextViews are skipped, so the printed list has no blank entries.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void show(String name, Activity screen) throws Exception {
        // Ten rounds of a 100 ms sleep followed by frame() give the screen about a second to
        // settle before its texts and pixels are read.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            frame();
        }
        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        texts(root, texts);
        System.out.println("== " + name + ": " + String.join(" | ", texts));
        // The bitmap takes the decor view's laid-out size; createBitmap throws if the width or
        // height is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // A screen name used twice overwrites the earlier PNG.
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void start() throws Exception {
        System.out.println("== application: " + RuntimeEnvironment.getApplication().getClass().getName());
        AlbumTestSupport.image("beach.png", Color.rgb(0x42, 0xA5, 0xF5));
        AlbumTestSupport.image("forest.png", Color.rgb(0x66, 0xBB, 0x6A));
        AlbumTestSupport.image("sunset.png", Color.rgb(0xFF, 0xA7, 0x26));
        // An empty Trips subfolder is placed beside the images in the album directory.
        new File(AlbumTestSupport.albumDir(), "Trips").mkdirs();
        AlbumTestSupport.video("birthday.mp4", 83000, 0);
        AlbumTestSupport.video("concert.mp4", 3725000, 1);
        // The names passed to show tie open(0, null) to the image album and open(2, null) to the
        // video list.
        show("image-album", AlbumTestSupport.open(0, null).get());
        show("video-list", AlbumTestSupport.open(2, null).get());
        // getRootPath with true creates the download folder, and a Music folder is made inside it
        // before the chooser opens.
        new File(DownloadDirs.getRootPath(RuntimeEnvironment.getApplication(), true), "Music").mkdirs();
        show("folder-chooser", Robolectric.setupActivity(LocationSelectionActivity.class));
    }
}
