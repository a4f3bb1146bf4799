/*
 * Checks that LocationSelectionActivity browses folders under the download root, moves back
 * through breadcrumbs, and stores the chosen folder only on OK. Folders are created first. The
 * screen is then opened twice to show that it starts in the saved folder. The last step checks
 * that a folder removed after being chosen is refused.
 */
package com.galvano.browser.privatealbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.extreme.privacy.fast.xpdownloader.R;
import com.galvano.browser.privatealbum.utils.StorageUtils;
import com.galvano.download_refactor.DownloadDirs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LocationSelectionActivityTest {
    /**
     * Idles the main looper first so that the list and breadcrumb views reflect the last click,
     * then reads the TextView with the given id from each child in order.
     */
    private static List<String> texts(ViewGroup group, int id) {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void choosesAFolderByBrowsingAndStoresItOnOk() {
        File root = new File(DownloadDirs.getRootPath(RuntimeEnvironment.getApplication(), true));
        // Each mkdirs call must create its folder, so the root starts without them.
        for (String dir : new String[]{"Movies/Trailers", "Movies/Clips", "Alpha", ".hidden", "privatealbum", "..XPDownloader/inner"}) {
            assertTrue(new File(root, dir).mkdirs());
        }
        LocationSelectionActivity screen = Robolectric.setupActivity(LocationSelectionActivity.class);
        ListView list = screen.findViewById(R.id.folder_list_view);
        LinearLayout crumbs = screen.findViewById(R.id.title_bar_holder);
        // ".hidden" and "privatealbum" are not listed, while the rest appear sorted. Movies has
        // two subfolders, and that count ends its message.
        assertEquals(List.of("..XPDownloader", "Alpha", "Movies"), texts(list, R.id.nameTextView));
        assertTrue(texts(list, R.id.msgTextView).get(2).endsWith(", 2 folders"));
        assertEquals(List.of("Root"), texts(crumbs, R.id.name_tv));

        list.getChildAt(2).performClick();
        assertEquals(List.of("Clips", "Trailers"), texts(list, R.id.nameTextView));
        assertEquals(List.of("Root", "Movies"), texts(crumbs, R.id.name_tv));
        // Tapping the Root crumb returns to the top level.
        crumbs.getChildAt(0).performClick();
        assertEquals(List.of("..XPDownloader", "Alpha", "Movies"), texts(list, R.id.nameTextView));
        list.getChildAt(2).performClick();
        // Cancel stores nothing, so the saved path stays empty. OK saves the current folder,
        // Movies, and finishes.
        screen.findViewById(R.id.cancel_button).performClick();
        assertEquals("", StorageUtils.getSavedPath());
        screen.findViewById(R.id.ok_button).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(new File(root, "Movies").getPath(), StorageUtils.getSavedPath());

        // A new screen opens inside the saved folder.
        LocationSelectionActivity again = Robolectric.setupActivity(LocationSelectionActivity.class);
        ListView againList = again.findViewById(R.id.folder_list_view);
        assertEquals(List.of("Clips", "Trailers"), texts(againList, R.id.nameTextView));
        againList.getChildAt(0).performClick();
        // The chosen Clips folder is deleted before OK, so OK shows a toast, keeps the screen open
        // and leaves the saved path at Movies.
        assertTrue(new File(root, "Movies/Clips").delete());
        assertNull(ShadowToast.getTextOfLatestToast());
        again.findViewById(R.id.ok_button).performClick();
        assertEquals("given folder cannot be written", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        assertEquals(new File(root, "Movies").getPath(), StorageUtils.getSavedPath());
    }
}
