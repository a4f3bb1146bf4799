/*
 * Robolectric tests that drive AlbumActivity through its image grid, video list, full-screen
 * pager, select mode, rename dialogs, launch extras, activity results and broadcasts. Each test
 * seeds files and provider rows with AlbumTestSupport and opens the screen with open(mode,
 * intent). It then acts on real views and either runs the main looper with frame() or polls with
 * TestWait.until where work finishes later. Assertions cover view text and visibility, files on
 * disk, provider rows and started intents. Mode 0 gives the "Images" screen and mode 2 the
 * "Videos" screen. Files, rows and static values set on AlbumActivity stay in place across the
 * several activities one test opens, so later steps see what earlier steps left.
 */
package com.galvano.browser.privatealbum;

import static com.galvano.browser.privatealbum.AlbumTestSupport.app;
import static com.galvano.browser.privatealbum.AlbumTestSupport.frame;
import static com.galvano.browser.privatealbum.AlbumTestSupport.image;
import static com.galvano.browser.privatealbum.AlbumTestSupport.open;
import static com.galvano.browser.privatealbum.AlbumTestSupport.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.extreme.privacy.fast.xpdownloader.R;
import com.facebook.ads.NativeAdLayout;
import com.galvano.browser.TestWait;
import com.galvano.browser.privatealbum.provider.AlbumProviderContract.Media;
import com.galvano.browser.privatealbum.utils.ImageUtils;
import com.galvano.browser.privatealbum.utils.VideoInfo;
import com.galvano.browser.privatealbum.widget.AlbumViewPager;
import com.galvano.browser.ui.smart.widget.SmartDialog;
import com.galvano.browser.utils.FileUtils;
import com.galvano.mediaplayer.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The tall window lets the grid and list lay out every item the tests reach, since getChildAt and
 * findViewHolderForAdapterPosition only see laid-out items. Native graphics makes decoded bitmaps
 * hold real pixels, which the thumbnail colour check reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumActivityTest {
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper after the click so that work the click posts has finished before the
     * next assertion.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        frame();
    }

    /**
     * Passes the child index as the adapter position, and the two match only while the grid shows
     * item 0 first. The frame() call lets the screen react before the caller asserts.
     */
    private static void tapGrid(AlbumActivity album, int position) {
        GridView grid = album.findViewById(R.id.album_gridview);
        grid.performItemClick(grid.getChildAt(position), position, position);
        frame();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not bound, so this throws
     * unless the list has been laid out up to that position; that is why callers run frame() or
     * wait first.
     */
    private static View row(AlbumActivity album, int position) {
        RecyclerView list = album.findViewById(R.id.private_video_list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Casts the most recently shown dialog, so it must be called right after the action that opens
     * the SmartDialog under test.
     */
    private static SmartDialog dialog() {
        return (SmartDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Pops the next queued started intent, so two calls return two different launches, and a call
     * with nothing queued returns null.
     */
    private static Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    private static int gridCount(AlbumActivity album) {
        return ((GridView) album.findViewById(R.id.album_gridview)).getAdapter().getCount();
    }

    @Test
    public void theImageAlbumShowsImagesNewestFirstWithFoldersAndAnEmptyView() throws Exception {
        // With no files, the empty-state view shows and the title reads "Images".
        AlbumActivity empty = open(0, null).get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.default_image_view).getVisibility());
        assertEquals("Images", text(empty, R.id.album_title));

        // Files are inserted first, second, then third, and the grid lists them newest first: item
        // 0 is third.png and item 2 is first.png.
        File first = image("first.png", Color.RED);
        image("second.png", Color.GREEN);
        File third = image("third.png", Color.BLUE);
        // A subdirectory with no provider row is counted under Folders(1), not in Images(3).
        new File(AlbumTestSupport.albumDir(), "Trips").mkdirs();
        AlbumActivity album = open(0, null).get();
        GridView grid = album.findViewById(R.id.album_gridview);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(third.getPath(), ((VideoInfo) grid.getAdapter().getItem(0)).getFilePath());
        assertEquals(first.getPath(), ((VideoInfo) grid.getAdapter().getItem(2)).getFilePath());
        assertEquals(View.GONE, album.findViewById(R.id.default_image_view).getVisibility());
        assertEquals("Folders(1)", text(album, R.id.album_subfolder_summary));
        assertEquals("Images(3)", text(album, R.id.album_summary));
        GridView folders = album.findViewById(R.id.album_subfolder_gridview);
        assertEquals("Trips", ((TextView) folders.getChildAt(0)).getText().toString());
        // Cell 2 holds first.png, which is drawn red. The thumbnail loads later, so the test polls
        // until the centre pixel of the shown bitmap is red.
        ImageView thumbnail = grid.getChildAt(2).findViewById(R.id.album_image);
        TestWait.until(() -> {
            Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
            return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == Color.RED;
        });
    }

    @Test
    public void theVideoListShowsNameSizeAndDurationStylesUnseenRowsAndPutsAnAdAtRowFour() throws Exception {
        // Static value set before the screen opens; it stays set for the activities the rest of
        // this test opens.
        AlbumActivity.setItemCount(6);
        // The arguments are name, duration in milliseconds and seen flag; video() writes 2048
        // bytes for each file.
        video("a.mp4", 83000, 1);
        video("b.mp4", 5000, 1);
        video("c.mp4", 1000, 1);
        video("d.mp4", 3725000, 0);
        AlbumActivity album = open(2, null).get();
        RecyclerView list = album.findViewById(R.id.private_video_list);
        // Four videos plus one ad row make five items. The wait covers the list filling after
        // open, and frame() then binds the rows.
        TestWait.until(() -> list.getAdapter().getItemCount() == 5);
        frame();
        assertEquals("Videos", text(album, R.id.album_title));
        TextView name = row(album, 0).findViewById(R.id.private_video_name);
        assertEquals("d.mp4", name.getText().toString());
        // d.mp4 lasts 3725000 ms, which is 3725 s or 1 h 2 min 5 s, shown as 01:02:05.
        assertEquals("01:02:05", ((TextView) row(album, 0).findViewById(R.id.private_video_time)).getText().toString());
        assertEquals(android.text.format.Formatter.formatFileSize(app(), 2048),
                ((TextView) row(album, 0).findViewById(R.id.private_video_size)).getText().toString());
        // d.mp4 has seen flag 0, so its name is bold in the not-seen colour; c.mp4, with flag 1,
        // uses the default colour.
        assertEquals(Typeface.DEFAULT_BOLD, name.getTypeface());
        assertEquals(app().getColor(R.color.private_video_not_seen_title_color), name.getCurrentTextColor());
        TextView seen = row(album, 1).findViewById(R.id.private_video_name);
        assertEquals("c.mp4", seen.getText().toString());
        assertEquals(app().getColor(R.color.private_video_default_title_color), seen.getCurrentTextColor());
        // Rows run d, c, b, then the ad at position 3, which pushes the oldest video, a.mp4, to
        // position 4.
        View ad = row(album, 3);
        assertTrue(ad instanceof NativeAdLayout);
        assertEquals("Placeholder advertiser", ((TextView) ad.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals("a.mp4", ((TextView) row(album, 4).findViewById(R.id.private_video_name)).getText().toString());
    }

    @Test
    public void tappingAnImageOpensThePagerWhichPagesTogglesItsBarsSharesAndViews() throws Exception {
        File first = image("first.png", Color.RED);
        image("second.png", Color.GREEN);
        image("third.png", Color.BLUE);
        AlbumActivity album = open(0, null).get();
        // Item 1 is second.png. The pager index is one-based, so it reads 2/3, and the grid title
        // bar hides.
        tapGrid(album, 1);
        assertEquals(View.VISIBLE, album.findViewById(R.id.album_viewpager_container).getVisibility());
        assertEquals(View.GONE, album.findViewById(R.id.album_title_bar).getVisibility());
        assertEquals("2/3", text(album, R.id.album_pager_index));
        AlbumViewPager pager = album.findViewById(R.id.album_viewpager);
        pager.setCurrentItem(2);
        frame();
        assertEquals("3/3", text(album, R.id.album_pager_index));

        // One tap on a page hides the pager title bar and bottom menu; a second tap shows them
        // again.
        pager.getChildAt(0).performClick();
        assertEquals(View.GONE, album.findViewById(R.id.album_pager_title_bar).getVisibility());
        assertEquals(View.GONE, album.findViewById(R.id.album_pager_bottom_menu).getVisibility());
        pager.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, album.findViewById(R.id.album_pager_title_bar).getVisibility());

        // The pager is on item 2, which is first.png because items are newest first, so share and
        // view-with both carry its file URI.
        click(album, R.id.album_pager_share);
        Intent share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(first), share.getParcelableExtra(Intent.EXTRA_STREAM));
        click(album, R.id.album_pager_more_icon);
        assertEquals(View.VISIBLE, album.findViewById(R.id.popup_more_menu).getVisibility());
        click(album, R.id.popup_more_menu_view_with);
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(first), view.getData());
        // Picking a menu entry also hides the more menu.
        assertEquals(View.GONE, album.findViewById(R.id.popup_more_menu).getVisibility());
    }

    @Test
    public void selectModeSelectsSomeOrAllAndDeletesOnlyOnConfirm() throws Exception {
        File first = image("first.png", Color.RED);
        File second = image("second.png", Color.GREEN);
        File third = image("third.png", Color.BLUE);
        AlbumActivity album = open(0, null).get();
        click(album, R.id.album_edit);
        assertEquals(View.VISIBLE, album.findViewById(R.id.album_select_all).getVisibility());
        // Deleting with nothing selected only shows a toast.
        click(album, R.id.album_delete_image);
        assertEquals("Nothing is selected", ShadowToast.getTextOfLatestToast());
        tapGrid(album, 0);
        assertEquals("1/3", text(album, R.id.album_count));
        // Select all marks all three items and flips its label to "Unselect all"; pressing it
        // again clears every mark and restores "Select all".
        click(album, R.id.album_select_all);
        assertEquals("3/3", text(album, R.id.album_count));
        assertEquals("Unselect all", text(album, R.id.album_select_all));
        click(album, R.id.album_select_all);
        assertEquals("0/3", text(album, R.id.album_count));
        assertEquals("Select all", text(album, R.id.album_select_all));

        tapGrid(album, 0);
        tapGrid(album, 1);
        // The left dialog button cancels: select mode ends and both selected files stay on disk.
        click(album, R.id.album_delete_image);
        dialog().findViewById(R.id.dialog_doublebtn_left).performClick();
        frame();
        assertEquals(View.GONE, album.findViewById(R.id.album_select_all).getVisibility());
        assertTrue(third.exists() && second.exists());

        // Re-entering select mode starts again from 0/3, so the earlier selection is not kept.
        click(album, R.id.album_edit);
        assertEquals(View.VISIBLE, album.findViewById(R.id.album_count).getVisibility());
        assertEquals("0/3", text(album, R.id.album_count));
        tapGrid(album, 0);
        tapGrid(album, 1);
        assertEquals("2/3", text(album, R.id.album_count));
        click(album, R.id.album_delete_image);
        // The right button confirms. Deletion finishes later, so the test waits for a single grid
        // item, then checks that both files and their provider rows are gone while first.png
        // stays.
        dialog().findViewById(R.id.dialog_doublebtn_right).performClick();
        TestWait.until(() -> gridCount(album) == 1);
        assertFalse(third.exists() || second.exists());
        assertNull(ImageUtils.createMediaItem(app(), third.getPath()));
        assertTrue(first.exists());

        image("fourth.png", Color.CYAN);
        // A fresh screen lists fourth.png at 0 and first.png at 1. Deleting from the pager leaves
        // one page, so the index reads 1/1.
        AlbumActivity pagerAlbum = open(0, null).get();
        tapGrid(pagerAlbum, 0);
        click(pagerAlbum, R.id.album_pager_delete);
        dialog().findViewById(R.id.dialog_doublebtn_right).performClick();
        frame();
        assertEquals("1/1", text(pagerAlbum, R.id.album_pager_index));
        assertFalse(new File(AlbumTestSupport.albumDir(), "fourth.png").exists());
    }

    @Test
    public void renameRejectsBadNamesAndRenamesFileRowAndShownName() throws Exception {
        File photo = image("photo.png", Color.RED);
        // holiday.png exists on disk without a provider row, so it is absent from the grid but
        // still clashes with the new name.
        assertTrue(new File(AlbumTestSupport.albumDir(), "holiday.png").createNewFile());
        AlbumActivity album = open(0, null).get();
        tapGrid(album, 0);
        click(album, R.id.album_pager_more_icon);
        click(album, R.id.popup_more_menu_rename);
        SmartDialog rename = dialog();
        EditText name = (EditText) rename.findViewById(R.id.name_edit);
        // The rename field holds the name without its extension.
        assertEquals("photo", name.getText().toString());
        name.setText("");
        rename.findViewById(R.id.dialog_doublebtn_right).performClick();
        assertEquals("The name cannot be empty", ((TextView) rename.findViewById(R.id.repeated_toast)).getText().toString());
        // Empty names and names with a forbidden character each show their message inside the
        // dialog, which stays open, and the file is not touched.
        name.setText("a:b");
        rename.findViewById(R.id.dialog_doublebtn_right).performClick();
        assertEquals("A name cannot hold \\ / : * ? \" < > |",
                ((TextView) rename.findViewById(R.id.repeated_toast)).getText().toString());
        assertTrue(rename.isShowing() && photo.exists());
        // "holiday" clashes with holiday.png, so the file becomes holiday(1).png. The test waits
        // for both the file and its provider row.
        name.setText("holiday");
        rename.findViewById(R.id.dialog_doublebtn_right).performClick();
        File renamed = new File(AlbumTestSupport.albumDir(), "holiday(1).png");
        TestWait.until(() -> renamed.exists() && ImageUtils.createMediaItem(app(), renamed.getPath()) != null);
        assertFalse(photo.exists() || rename.isShowing());

        video("clip.mp4", 1000, 1);
        AlbumActivity videos = open(2, null).get();
        View clipRow = row(videos, 0);
        // Holding the touch for one second between down and up makes a long press. No player is
        // started; a popup menu opens instead, and its item 2 starts the rename dialog.
        clipRow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        clipRow.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        frame();
        assertNull(started());
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView();
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        EditText videoName = (EditText) dialog().findViewById(R.id.name_edit);
        videoName.setText("movie");
        dialog().findViewById(R.id.dialog_doublebtn_right).performClick();
        // The row text updates later, so the test polls until it reads movie.mp4.
        TestWait.until(() -> "movie.mp4".equals(((TextView) row(videos, 0).findViewById(R.id.private_video_name)).getText().toString()));
        assertTrue(new File(AlbumTestSupport.albumDir(), "movie.mp4").exists());
    }

    @Test
    public void tappingAVideoPlaysItAndASingleVideoLaunchPlaysAndFinishes() throws Exception {
        File clip = video("clip.mp4", 1000, 0);
        AlbumActivity album = open(2, null).get();
        // A tap starts VideoPlayerActivity with the file path as data and source extra 1. Building
        // that activity shows that its VideoView plays the same path.
        row(album, 0).performClick();
        Intent play = started();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(clip.getPath(), play.getDataString());
        assertEquals(1, play.getIntExtra("EXTRA_VIDEO_SOURCE", 0));
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        VideoView videoView = (VideoView) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(clip.getPath(), shadowOf(videoView).getVideoURIString());

        // With the single-video extras, the album finishes at once and starts the player for the
        // given path with source extra 2.
        Intent single = new Intent().putExtra("EXTRA_VIEW_SINGLE_VIDEO", true).putExtra("EXTRA_VIDEO_PATH", clip.getPath());
        AlbumActivity launch = open(2, single).get();
        assertTrue(launch.isFinishing());
        Intent singlePlay = started();
        assertEquals(clip.getPath(), singlePlay.getDataString());
        assertEquals(2, singlePlay.getIntExtra("EXTRA_VIDEO_SOURCE", 0));
    }

    @Test
    public void launchOptionsOpenASingleImageAThirdPartyFileOrReturnTheTappedUpload() throws Exception {
        File photo = image("photo.png", Color.RED);
        image("other.png", Color.GREEN);
        // Single-image extras open the pager straight away with only that image; a path with no
        // file makes the screen finish.
        AlbumActivity single = open(0, new Intent().putExtra("EXTRA_VIEW_SINGLE_IMAGE", true)
                .putExtra("EXTRA_IMAGE_PATH", photo.getPath())).get();
        assertEquals(View.VISIBLE, single.findViewById(R.id.album_viewpager_container).getVisibility());
        assertEquals(1, ((AlbumViewPager) single.findViewById(R.id.album_viewpager)).getAdapter().getCount());
        assertTrue(open(0, new Intent().putExtra("EXTRA_VIEW_SINGLE_IMAGE", true)
                .putExtra("EXTRA_IMAGE_PATH", "/none.png")).get().isFinishing());

        File doc = new File(AlbumTestSupport.albumDir(), "report.pdf");
        assertTrue(doc.createNewFile());
        // When no app can open the file, the screen finishes with a toast. Once a resolver is
        // registered for ACTION_VIEW with the file's URI and MIME type, the view intent is started
        // instead.
        Intent thirdParty = new Intent().putExtra("EXTRA_VIEW_SINGLE_3RD", true).putExtra("EXTRA_3RD_FILE", doc);
        assertTrue(open(0, thirdParty).get().isFinishing());
        assertEquals("No app can open this file", ShadowToast.getTextOfLatestToast());
        ResolveInfo reader = new ResolveInfo();
        reader.activityInfo = new ActivityInfo();
        reader.activityInfo.packageName = "com.example.reader";
        reader.activityInfo.name = "Reader";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(doc), FileUtils.getMimeType(doc.getName())), reader);
        // Clears toasts from the earlier launch so the null check covers only this one.
        ShadowToast.reset();
        open(0, thirdParty);
        assertEquals(Uri.fromFile(doc), started().getData());
        assertNull(ShadowToast.getTextOfLatestToast());

        File a = video("a.mp4", 1000, 1);
        video("b.mp4", 1000, 1);
        video("c.mp4", 1000, 1);
        // Upload mode hides the edit button. Row 2 is a.mp4, the oldest of three, and tapping it
        // returns RESULT_OK with its file URI and finishes the screen.
        AlbumActivity upload = open(2, new Intent().putExtra("EXTRA_UPLOAD_FILE", true)).get();
        assertEquals(View.GONE, upload.findViewById(R.id.album_edit).getVisibility());
        row(upload, 2).performClick();
        assertTrue(upload.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        assertEquals("file://" + a.getPath(), shadowOf(upload).getResultIntent().getDataString());
    }

    @Test
    public void resultsAndBroadcastsRefreshOrFinishTheScreenAndBackStepsOut() throws Exception {
        File first = image("first.png", Color.RED);
        AlbumActivity album = open(0, null).get();
        File shot = new File(AlbumTestSupport.albumDir(), "shot.png");
        assertTrue(shot.createNewFile());
        // The captured picture's path is read from the "taken_picture_path" preference. A
        // RESULT_OK for the capture request adds that file to the grid and to the provider.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("taken_picture_path", shot.getPath()).commit();
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        album.startActivityForResult(camera, 2);
        shadowOf(album).receiveResult(camera, Activity.RESULT_OK, null);
        TestWait.until(() -> gridCount(album) == 2);
        assertNotNull(ImageUtils.createMediaItem(app(), shot.getPath()));

        // Removes first.png's row and notifies a change; after the LocationSelectionActivity
        // result, the grid holds one item.
        app().getContentResolver().delete(Media.CONTENT_URI, Media.DATA + "=?", new String[]{first.getPath()});
        app().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        frame();
        Intent move = new Intent(app(), LocationSelectionActivity.class);
        album.startActivityForResult(move, 1);
        shadowOf(album).receiveResult(move, 1, null);
        frame();
        assertEquals(1, gridCount(album));

        // Back steps out one level at a time: it closes the pager, then leaves select mode, and
        // only then finishes the screen.
        tapGrid(album, 0);
        album.onBackPressed();
        assertEquals(View.GONE, album.findViewById(R.id.album_viewpager_container).getVisibility());
        click(album, R.id.album_edit);
        album.onBackPressed();
        assertEquals(View.GONE, album.findViewById(R.id.album_select_all).getVisibility());
        assertFalse(album.isFinishing());
        album.onBackPressed();
        assertTrue(album.isFinishing());

        AlbumActivity finished = open(0, null).get();
        // Both the finish broadcast and screen-off finish an open album.
        app().sendBroadcast(new Intent("ACTION_FINISH_ACTIVITY"));
        frame();
        assertTrue(finished.isFinishing());
        AlbumActivity screenOff = open(0, null).get();
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        frame();
        assertTrue(screenOff.isFinishing());
    }
}
