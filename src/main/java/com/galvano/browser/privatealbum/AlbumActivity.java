/*
 * Shows a private media album as an image grid or a video list, with a full-screen pager, a
 * multi-select mode for deleting, and per-item menus for share, rename and delete. The launch
 * intent can instead ask for a single image, a single video or a downloaded file; then the album
 * is skipped and the activity either pages that one image or hands the file to a player or another
 * app and finishes. Album contents come from the AlbumDataManager singleton, which is loaded or
 * reloaded on worker threads, and the results are copied on the UI thread into mediaItems, which
 * the adapters and the pager read by reference. The static albumMode, set before launch, picks
 * image grid or video list, while the per-instance viewMode tracks grid, pager or select state and
 * steers back presses, taps and configuration changes. Menu and multi-item deletes and renames run
 * on worker threads, while a delete from the pager runs on the UI thread.
 */
package com.galvano.browser.privatealbum;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.extreme.privacy.fast.xpdownloader.R;
import com.facebook.ads.NativeAdsManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.galvano.browser.KApplication;
import com.galvano.browser.ad.facebook.FaceBookNativeAdManager;
import com.galvano.browser.model.impl.AppSettings;
import com.galvano.browser.model.impl.FileNameResolver;
import com.galvano.browser.privatealbum.provider.AlbumProviderContract;
import com.galvano.browser.privatealbum.utils.ActivityStack;
import com.galvano.browser.privatealbum.utils.AlbumDataManager;
import com.galvano.browser.privatealbum.utils.ImageUtils;
import com.galvano.browser.privatealbum.utils.VideoInfo;
import com.galvano.browser.privatealbum.widget.AlbumViewPager;
import com.galvano.browser.privatealbum.widget.AutoLoadRecyclerView;
import com.galvano.browser.privatealbum.widget.MatrixImageView.OnSingleTapListener;
import com.galvano.browser.screen.FileOpener;
import com.galvano.browser.stats.StatsReporter;
import com.galvano.browser.ui.TypefacedTextView;
import com.galvano.browser.ui.smart.widget.SmartDialog;
import com.galvano.browser.ui.smart.widget.SmartPopupWindow;
import com.galvano.browser.utils.DisplayUtils;
import com.galvano.browser.utils.FileUtils;
import com.galvano.browser.utils.LogUtils;
import com.galvano.browser.utils.StringUtils;
import com.galvano.browser.utils.WindowUtils;
import com.galvano.download_refactor.db.DownloadProvider;
import com.galvano.download_refactor.util.FileNameValidator;
import com.galvano.mediaplayer.VideoPlayerActivity;
import com.galvano.toolkit.filesmanager.rxbus.RxBus;
import com.galvano.toolkit.filesmanager.rxbus.event.Event;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * display album grid view, supports edit and on click actions
 */
public class AlbumActivity extends Activity {
    private final static String TAG = "AlbumActivity";
    /**
     * Request codes and result codes reuse the values 1 and 2; onActivityResult tells them apart
     * by checking the request code first and only then the result code.
     */
    private static final int REQUEST_CODE_MOVE = 0x01;
    private static final int RESULT_CODE_MOVE = 0x01;
    private static final int RESULT_CODE_NO_CHANGE = 0x02;
    private static final int REQUEST_CODE_TAKE_PICTURE = 0x02;
    /**
     * Set to this activity in onCreate and used wherever a Context is needed, including inside
     * worker threads and the adapters.
     */
    protected Context context;
    /**
     * Registered at most once per instance in initImageLoading and unregistered in onDestroy; its
     * changes only mark the data manager invalid.
     */
    private ContentObserver mediaObserver;
    /**
     * Set in onPause and reset to false in onDestroy.
     */
    private boolean paused = false;

    /**
     * Build.MODEL prefixes matched by isUnsupportedModel after a camera capture.
     */
    private final String[] modelPrefixes = {"LG", "Micromax"};
    /**
     * Shared by the grid adapter, the video adapter and the pager by reference; it is refilled in
     * place with clear and addAll so a notify is enough for them to see new data, and it must not
     * be reassigned.
     */
    private List<VideoInfo> mediaItems;
    /**
     * Items chosen in select mode, matched by equals; exitSelectMode keeps them, and only the edit
     * button, a grid long press or the select-all toggle empty it.
     */
    private List<VideoInfo> selectedItems;
    /**
     * Shared by reference with FolderGridViewAdapter and refilled in place by loadFolders.
     */
    private List<String> folderNames;
    /**
     * Folder label to number, kept in insertion order by the LinkedHashMap and rebuilt by
     * loadFolders.
     */
    private Map<String, Integer> folderCounts;
    private boolean destroyed = false;
    private boolean openedFromNotify = false;
    private boolean openedFromToast = false;
    /**
     * False for single-video and third-party-file launches, which never inflate views;
     * onConfigurationChanged then returns early, and the onResume callbacks for those cases touch
     * no views.
     */
    private boolean needsLayout = true;
    /**
     * Holds the EXTRA_IS_FROM value, or -1 when the extra is absent.
     */
    private int sourceFrom = -1;
    /**
     * Set when the configuration changes while paging, so the next back press inflates the whole
     * layout again instead of only hiding the pager.
     */
    private boolean pendingGridReturn = false;

    /**
     * Weak references, so tracked bitmaps can still be collected; recycleBitmaps recycles those
     * still reachable.
     */
    private List<WeakReference<Bitmap>> bitmapRefs;

    private boolean isSingleImage = false;
    /**
     * The one item built from EXTRA_IMAGE_PATH; initLayout puts it at the head of mediaItems.
     */
    private VideoInfo singleImage;

    private boolean isSingleVideo = false;
    private String singleVideoPath = "";

    private boolean isSingle3rd = false;
    /**
     * File handed to another app in onResume; set only when EXTRA_3RD_FILE was present.
     */
    private File single3rdFile = null;

    /**
     * Set by EXTRA_UPLOAD_FILE: taps then return a chosen file to the caller instead of opening
     * it.
     */
    private boolean isUploadMode = false;

    private long lastBackTime = 0;


    private static final int MODE_GRID = 1;
    private static final int MODE_IMAGE_PAGER = 2;
    private static final int MODE_SELECT = 3;
    /**
     * Static, so it is shared by every instance and set through setAlbumMode before launch.
     * MODE_IMAGE_PAGER here means the video list; any other value means the image grid.
     */
    private static int albumMode;
    /**
     * Static item count set through setItemCount and used only to size the ad request.
     */
    private static int itemCount = 0;
    /**
     * Per-instance screen state: MODE_GRID, MODE_IMAGE_PAGER while paging, or MODE_SELECT while
     * choosing items.
     */
    private int viewMode = MODE_GRID;

    private AlbumViewPager imagePager;
    private LinearLayout gridContainer;
    private RelativeLayout defaultVideoView;
    private RelativeLayout defaultImageView;
    private TextView pagerIndexText;
    private GridView gridView;
    private GridView folderGridView;
    private TextView titleText;
    private TextView countText;
    private TextView selectAllButton;
    private TextView editDoneButton;
    private View titleBar;
    private TextView editButton;
    private TextView moreIconButton;
    private View backButton;
    private TextView deleteButton;
    private View bottomMenu;
    private View bottomConfirmMenu;
    private TextView bottomMenuTitle;
    private TextView bottomMenuHint;
    private TextView bottomConfirmButton;
    private TextView bottomKeepButton;
    private TextView pagerShareButton;
    private TextView pagerDeleteButton;
    private View pagerBackButton;
    private View pagerMoreIcon;
    private TextView pagerUploadButton;
    private View headerMask;
    private LinearLayout pagerBottomMenu;
    private LinearLayout popupMoreMenu;
    private RelativeLayout pagerTitleBar;
    private TextView popupViewWithButton;
    private TextView popupRenameButton;
    private View pagerContainer;
    private TextView subfolderSummary;
    private TextView albumSummary;
    private View gridDivider;
    private SmartPopupWindow popupWindow;
    private View backgroundView;
    private View loadProgressLayout;

    private AutoLoadRecyclerView videoRecyclerView;
    private PrivateVideoAdapter videoAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        context = this;
        mediaItems = new ArrayList<VideoInfo>();
        selectedItems = new ArrayList<VideoInfo>();
        folderNames = new ArrayList<String>();
        folderCounts = new LinkedHashMap<String, Integer>();
        bitmapRefs = new ArrayList<WeakReference<Bitmap>>();

        // finish() only schedules the close, so the rest of this method still runs for a rejected
        // intent.
        if (!parseIntent()) {
            finish();
        }
        // Single-video and third-party-file launches skip the layout; their work happens in
        // onResume.
        if (needsLayout) {
            initLayout();
        }

        // Registration lets onDestroy see whether another album instance is alive and lets
        // screenOffReceiver finish every tracked activity.
        ActivityStack.getInstance().add(this);
        // Marks a check as pending under request code 25; onActivityResult calls onScaleChanged
        // for RESULT_OK on that code and finishes the activity for any other result.
        setCheckRequestCode(25);

        // Any ACTION_FINISH_ACTIVITY broadcast closes this activity through finishReceiver, which
        // onDestroy unregisters.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_FINISH_ACTIVITY");
        registerReceiver(finishReceiver, filter);

        // editButton exists here because upload mode keeps needsLayout true, so initLayout has
        // bound it.
        if (isUploadMode) {
            editButton.setVisibility(View.GONE);
        }
    }

    /**
     * reads the launch options (single image, single video, 3rd party file, upload) from the intent
     *
     * @return false if parameters are not correct
     */
    private boolean parseIntent() {
        Intent intent = getIntent();
        if(intent != null) {
            // The source flags are read first and independently of which launch mode follows.
            if (intent.hasExtra("EXTRA_OPEN_FILE_FROM_NOTIFY")) {
                this.openedFromNotify = getIntent().getBooleanExtra("EXTRA_OPEN_FILE_FROM_NOTIFY", false);
            }

            if (intent.hasExtra("EXTRA_IS_FROM")) {
                this.sourceFrom = intent.getIntExtra("EXTRA_IS_FROM", -1);
            }

            if (intent.hasExtra("EXTRA_OPEN_FILE_FROM_TOAST")) {
                openedFromToast = getIntent().getBooleanExtra("EXTRA_OPEN_FILE_FROM_TOAST", false);
            }


            // Only one launch mode is taken, tested in this order: single image, single video,
            // third-party file, upload. A single-image path that yields no media item fails the
            // launch.
            if (intent.hasExtra("EXTRA_VIEW_SINGLE_IMAGE") && intent.getBooleanExtra("EXTRA_VIEW_SINGLE_IMAGE", false)) {
                String path = intent.getStringExtra("EXTRA_IMAGE_PATH");
                singleImage = ImageUtils.createMediaItem(this, path);
                if (singleImage != null) {
                    isSingleImage = true;
                } else {
                    return false;
                }
            } else if (intent.hasExtra("EXTRA_VIEW_SINGLE_VIDEO") && intent.getBooleanExtra("EXTRA_VIEW_SINGLE_VIDEO", false)) {
                String videoPath = intent.getStringExtra("EXTRA_VIDEO_PATH");
                // An empty or missing video path fails the launch.
                if (TextUtils.isEmpty(videoPath)) {
                    return false;
                } else {
                    singleVideoPath = videoPath;
                    isSingleVideo = true;
                    needsLayout = false; // don't need to initialize layout
                }
            } else if (intent.hasExtra("EXTRA_VIEW_SINGLE_3RD") && intent.getBooleanExtra("EXTRA_VIEW_SINGLE_3RD", false)) {
                // The file travels as a Serializable extra; a missing one fails the launch.
                File downloadedFile = (File) intent.getSerializableExtra("EXTRA_3RD_FILE");
                if (downloadedFile != null) {
                    isSingle3rd = true;
                    single3rdFile = downloadedFile;
                    needsLayout = false; // don't need to initialize layout
                } else {
                    return false;
                }
            } else if (intent.hasExtra("EXTRA_UPLOAD_FILE") && intent.getBooleanExtra("EXTRA_UPLOAD_FILE", true)) {
                isUploadMode = true;
            }
        }

        // A null intent, or one with no mode extra, opens the normal album.
        return true;
    }

    /**
     * fetch facebook ads and populate to video list view
     */
    private void requestVideoAds() {
        // Ads are fetched on a named worker thread so the UI thread does not wait for the request.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Prepares a Looper on this worker thread before the ad manager is created.
                Looper.prepare();
                FaceBookNativeAdManager adManager = new FaceBookNativeAdManager();
                // One ad per three items, capped at three: 7 items give 2, 12 give 4 which is cut
                // to 3, and 2 give 0, so no request is made.
                int max = AlbumActivity.itemCount / 3;
                if (max > 3) {
                    max = 3; // max 3 ads
                }
                if (max > 0) {
                    final NativeAdsManager adsManager = adManager.createAdsManager(context, "YOUR_FACEBOOK_PLACEMENT_ID", max);
                    adManager.setListener(new FaceBookNativeAdManager.Listener() {
                        @Override
                        public void onResult(boolean success) {
                            Log.d(TAG, "ad loaded result " + success);
                            // Only a successful load hands the manager to the video adapter; a
                            // failure is just logged.
                            if (success) {
                                Log.d(TAG, "ad count " + adsManager.getUniqueNativeAdCount());
                                videoAdapter.setAdsManager(adsManager);
                            }
                        }
                    });
                    adManager.loadAds();
                }
            }
        }, "RequestVideoListAD");
        thread.start();
    }

    /**
     * populate grid view and video list view
     */
    private void initLayout() {
        // Inflating again makes every earlier view reference stale, which is why each init method
        // below looks up its views anew.
        setContentView(R.layout.activity_album);
        backgroundView = findViewById(R.id.view_background);
        gridView = (GridView) findViewById(R.id.album_gridview);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        videoRecyclerView = (AutoLoadRecyclerView) findViewById(R.id.private_video_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        videoRecyclerView.setLayoutManager(layoutManager);

        folderGridView = (GridView) findViewById(R.id.album_subfolder_gridview);
        subfolderSummary = (TextView) findViewById(R.id.album_subfolder_summary);
        albumSummary = (TextView) findViewById(R.id.album_summary);
        gridDivider = findViewById(R.id.album_gridview_divider);
        // Lists are cleared in place so adapters built later still point at the same objects.
        mediaItems.clear();
        folderNames.clear();
        folderCounts.clear();
        bitmapRefs.clear();

        loadProgressLayout = findViewById(R.id.load_progress_layout);

        // albumMode equal to MODE_IMAGE_PAGER selects the video list with its own adapter and ad
        // request; any other value shows the image grid.
        if (albumMode == MODE_IMAGE_PAGER) {
            gridView.setVisibility(View.GONE);
            videoRecyclerView.setVisibility(View.VISIBLE);

            videoAdapter = new PrivateVideoAdapter(context, null);
            videoRecyclerView.setAdapter(videoAdapter);

            requestVideoAds();

        } else {
            gridView.setVisibility(View.VISIBLE);
            videoRecyclerView.setVisibility(View.GONE);
        }

        // For a single-image launch this is the only entry; loadImageGrid and loadVideoList skip
        // refilling when isSingleImage, so it stays.
        if (isSingleImage) {
            mediaItems.add(0, singleImage);
        }

        // initImageLoading starts a worker whose UI work is posted to the main thread, so it runs
        // only after this method returns and the title bar, pager and bottom menu below are bound.
        initImageLoading();
        initTitleBar();
        initPager();
        initBottomMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isSingleImage) {
            // A single-image launch reports event 1 and shows the pager over its one item;
            // viewMode stays MODE_GRID.
            reportEvent((byte) 1);
            handleCheckResult(isSingleImage, new OnCheckResult() {
                @Override
                public void onResult() {
                    titleBar.setVisibility(View.GONE);
                    gridView.setVisibility(View.GONE);
                    gridContainer.setVisibility(View.GONE);
                    hideFolderGrid();
                    imagePager.setAdapter(imagePager.new AlbumPagerAdapter(mediaItems));
                    imagePager.setCurrentItem(0);
                    pagerContainer.setVisibility(View.VISIBLE);
                }
            });
        } else if (isSingleVideo) {
            // A single-video launch reports event 2, hands the path to the in-app player and
            // finishes.
            reportEvent((byte) 2);
            handleCheckResult(isSingleVideo, new OnCheckResult() {
                @Override
                public void onResult() {
                    // The source is 4 from a toast, 3 from a notification, otherwise 2, and a
                    // toast wins when both are set. openedFromNotify is still true here because
                    // handleCheckResult clears it only after this callback.
                    playVideo(singleVideoPath, openedFromToast ? 4 : (openedFromNotify ? 3 : 2));
                    finish();
                }
            });
        } else if (isSingle3rd) {
            // A third-party file reports an event by file type, is opened by another app, and the
            // activity finishes.
            handleCheckResult(isSingle3rd, new OnCheckResult() {
                @Override
                public void onResult() {
                    // Maps the type to an event code: audio keeps 3, apk gives 4, zip 5, doc 6,
                    // other 7, and any other type 0.
                    byte eventCode = 3;
                    String fileName = Uri.parse(single3rdFile.getPath()).getLastPathSegment();
                    String type = FileUtils.getFileType(fileName);
                    switch (type) {
                        case "audio":
                            break;
                        case "apk":
                            eventCode = 4;
                            break;
                        case "zip":
                            eventCode = 5;
                            break;
                        case "doc":
                            eventCode = 6;
                            break;
                        case "other":
                            eventCode = 7;
                            break;
                        default:
                            eventCode = 0;
                            break;
                    }
                    reportEvent(eventCode);

                    // open the downloaded file with another app
                    if (FileUtils.openFile(AlbumActivity.this, single3rdFile, 1) != 0) {
                        // A nonzero result from openFile shows the not-acceptable toast; the
                        // activity finishes either way.
                        Toast.makeText(AlbumActivity.this, getResources().getString(R.string.s_download_not_acceptable),
                                Toast.LENGTH_SHORT).show();
                    }

                    finish();
                }
            });
        }

        if (!isSingleImage && !isSingleVideo && !isSingle3rd) { // don't update when get file from 3rd party
            // The normal album reloads on every resume on a worker thread, and the refresh is
            // posted back to the UI thread because it touches views.
            try {
                Thread loadAlbumThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        AlbumDataManager.getInstance().reload();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                refreshAlbumData();
                            }
                        });
                    }
                }, "AlbumOnResume");
                loadAlbumThread.start();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
            }
        }
    }

    /**
     * Reports the given event code together with three fixed values; the codes come from onResume.
     */
    private void reportEvent(byte eventCode) {
        StatsReporter.reportDetail(eventCode, (byte) 1, (byte) 2, 1);
    }


    /**
     * Runs the callback whenever flag is true, in both branches; the notification branch also
     * clears openedFromNotify after the callback, so a later resume of the same launch is treated
     * as a plain one. Returns flag unchanged.
     */
    private boolean handleCheckResult(boolean flag, OnCheckResult onCheckResult) {
        if (flag) {
            if (openedFromNotify) {
                if (onCheckResult != null) {
                    onCheckResult.onResult();
                }
                openedFromNotify = false;
            } else {
                if (onCheckResult != null) {
                    onCheckResult.onResult();
                }
            }
        }
        return flag;
    }

    /**
     * Work run by handleCheckResult for a single-file launch.
     */
    interface OnCheckResult {
        void onResult();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static download callback so it stops reaching this instance.
        ImageUtils.setDownloadCompleteCallback(null);

        paused = false;
        // Glide's memory cache is dropped for the whole app.
        com.bumptech.glide.Glide.get(context).clearMemory();

        if (ImageLoader.getInstance().isInited()) {
            // The loader is a shared singleton, so stopping it affects any other user of it.
            ImageLoader.getInstance().stop();
        }

        // Unregistering a receiver that was never registered throws IllegalArgumentException;
        // single-video and third-party launches never register screenOffReceiver, so each catch
        // keeps onDestroy running.
        try {
            unregisterReceiver(finishReceiver);
            finishReceiver = null;
        } catch (Exception e) {
            LogUtils.log(TAG, "unregisterReceiver exception :" + e.toString());
        }

        try {
            unregisterReceiver(screenOffReceiver);
            screenOffReceiver = null;
        } catch (Exception e) {
            LogUtils.log(TAG, "unregisterReceiver exception :" + e.toString());
        }

        destroyed = true;
        // Removal comes first so the lookup below does not find this instance itself.
        ActivityStack.getInstance().remove(this);
        // if no other private album instances in background, then recycle all bitmaps
        if (null == ActivityStack.getInstance().find(AlbumActivity.class)) {
            recycleBitmaps();
        }

        // The observer is null when initImageLoading never ran, as in single-video and third-party
        // launches.
        if (mediaObserver != null) {
            getContentResolver().unregisterContentObserver(mediaObserver);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Without an inflated layout there are no views to rebuild.
        if (!needsLayout)  {
            return;
        }
        // The popup is anchored on a view that is about to be replaced, so it is closed first.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (viewMode == MODE_SELECT) {
            // Rebuilding keeps selectedItems, since initLayout clears only the media, folder and
            // bitmap lists, so the selection returns after re-entering select mode.
            initLayout();
            enterSelectMode();
            updateSelectionUi();
        } else if (viewMode == MODE_IMAGE_PAGER){
            // reload view
            pendingGridReturn = true;
            // The pager is reopened at its current page without inflating the layout again;
            // pendingGridReturn makes the next back press do that.
            openPager(imagePager.getCurrentItem());

        } else {
            // A single-image launch stays in MODE_GRID while showing the pager, so this branch
            // reopens the pager instead of rebuilding the grid.
            if (isSingleImage) {
                openPager(imagePager.getCurrentItem());
            } else {
                initLayout();
            }
        }
    }

    /**
     * tells if this activity is destroyed
     */
    public boolean hasBeenDestroyed() {
        return destroyed;
    }


    /**
     * Finishes this activity on the broadcast registered in onCreate.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Registered for screen-off in initImageLoading; it finishes every activity held by
     * ActivityStack, not only this one.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityStack.getInstance().finishAll();
        }
    };

    @Override
    public void onBackPressed() {
        // Single-file launches close straight away with the slide-out animation.
        if (isSingleImage || isSingleVideo || isSingle3rd) {
            finish();
            overridePendingTransition(R.anim.kui_activity_left_in, R.anim.kui_activity_right_out);
        } else if (viewMode == MODE_IMAGE_PAGER) {
            // In the pager each press closes one layer: first the confirm menu with its mask, then
            // the more menu, then the pager itself.
            if (bottomConfirmMenu.getVisibility() == View.VISIBLE) {
                bottomConfirmMenu.setVisibility(View.GONE);
                headerMask.setVisibility(View.GONE);
            } else if (popupMoreMenu.getVisibility() == View.VISIBLE) {
                popupMoreMenu.setVisibility(View.GONE);
            } else {
                // After a configuration change the grid views were not rebuilt, so the whole
                // layout is inflated again; otherwise the pager is hidden and the data refreshed
                // to pick up deletes or renames made while paging.
                if (pendingGridReturn) {
                    viewMode = MODE_GRID;
                    initLayout();
                    pendingGridReturn = false;
                } else {
                    exitPagerMode();
                    refreshAlbumData();
                }
            }
        } else if (viewMode == MODE_SELECT) {
            exitSelectMode();
        } else {
            // In plain grid mode the press leaves the activity with the slide-out animation.
            super.onBackPressed();
            overridePendingTransition(R.anim.kui_activity_left_in, R.anim.kui_activity_right_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_CODE_MOVE refreshes; RESULT_CODE_NO_CHANGE and any other code leave the
        // album as it is.
        if (requestCode == REQUEST_CODE_MOVE) {
            switch (resultCode) {
                case RESULT_CODE_MOVE:
                    Log.d(TAG, "onActivityResult() RESULT_CODE_MOVE");
                    refreshAlbumData();
                    break;
                case RESULT_CODE_NO_CHANGE:
                    Log.d(TAG, "onActivityResult() RESULT_CODE_NO_CHANGE");
                    break;

                default:
                    break;
            }
        } else if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
            // The camera target path is kept in AlbumDataManager; an empty path means there is
            // nothing to add.
            String takenPicturePath = AlbumDataManager.getInstance().getTakenPicturePath();
            if (StringUtils.isEmpty(takenPicturePath)) {
                Log.d(TAG, "no picture taken");
                return;
            }

            // The picture is added to the media provider and to the album only when the file
            // exists; an item that cannot be built is skipped.
            if (new File(takenPicturePath).exists()) {
                Log.d(TAG, "onActivityResult() taken picture " + takenPicturePath);
                ImageUtils.insertToMediaProvider(this, takenPicturePath); // insert to media provider

                VideoInfo item = ImageUtils.createMediaItem(this, takenPicturePath);
                if (item != null) {
                    AlbumDataManager.getInstance().addItem(item);
                    refreshAlbumData();
                }
            }

            // This runs even when no picture was added: on models matched by isUnsupportedModel, a
            // positive id from getTakenPhotoId is deleted from the media provider.
            int deleted = ImageUtils.getTakenPhotoId(this);
            if (isUnsupportedModel(Build.MODEL) && deleted > 0) {
                Log.d(TAG, "model " + Build.MODEL + ": delete " + deleted + " from media provider");
                ImageUtils.deleteFromMediaProvider(this, deleted, false);
            }
        } else if (requestCode == checkRequestCode) {
            if (isCheckPending && resultCode == RESULT_OK) {
                onScaleChanged(1);
            } else {
                finish();
            }
        } else if (requestCode == 0x04) {
            if (resultCode == RESULT_OK) {
                onScaleChanged(1);
            }
        }

    }

    /**
     * Clears the loader's memory cache, then recycles each bitmap still reachable and not yet
     * recycled, and empties the list.
     */
    private void recycleBitmaps() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }

        if (bitmapRefs != null) {
            for (WeakReference<Bitmap> ref : bitmapRefs) {
                final Bitmap bmp = ref.get();
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            bitmapRefs.clear();
        }
    }

    /**
     * True for any device whose manufacturer is exactly LAVA, or whose model starts with LG or
     * Micromax, case-sensitive: a model of LG-H870 matches, lg-h870 does not.
     */
    private boolean isUnsupportedModel(String model) {
        if (Build.MANUFACTURER.equals("LAVA")) {
            return true;
        }
        for (String m : modelPrefixes) {
            if (model.startsWith(m)) {
                return true;
            }
        }
        return false;
    }

    /**
     * initialize title bar
     */
    private void initTitleBar() {
        titleBar = findViewById(R.id.album_title_bar);

        titleText = (TextView) findViewById(R.id.album_title);
        // The title reads videos when albumMode is MODE_IMAGE_PAGER and images otherwise.
        int mode = getAlbumMode() == MODE_IMAGE_PAGER ? 1: 0 ;
        titleText.setText(mode == 0 ? R.string.s_label_images : R.string.s_label_videos);

        countText = (TextView) findViewById(R.id.album_count);

        selectAllButton = (TextView) findViewById(R.id.album_select_all);
        selectAllButton.setOnClickListener(new OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // The current label sets the direction: while it reads select all, every item in
                // mediaItems is selected; otherwise the selection is emptied. The choice is stored
                // in AppSettings, which updateSelectionUi reads when the list is empty.
                if (selectAllButton.getText().toString().equals(getResources().getText(R.string.select_all))) {
                    selectAllButton.setText(getResources().getText(R.string.unselect_all));
                    selectedItems.clear();
                    selectedItems.addAll(mediaItems);
                    AppSettings.getInstance().setAlbumAllSelected(true);
                } else {
                    selectAllButton.setText(getResources().getText(R.string.select_all));
                    selectedItems.clear();
                    AppSettings.getInstance().setAlbumAllSelected(false);
                }
                // The video adapter is handed the lists again; the grid only needs a notify
                // because its cells read selectedItems directly.
                if (albumMode == MODE_IMAGE_PAGER) {
                  if (videoRecyclerView.getAdapter() != null) ((PrivateVideoAdapter) videoRecyclerView.getAdapter()).setData(selectedItems, mediaItems, viewMode);
                } else {
                    if (gridView.getAdapter() != null) ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
                }

                updateSelectionUi();
            }
        });

        editDoneButton = (TextView) findViewById(R.id.album_edit_done);
        editDoneButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                exitSelectMode();
            }
        });
        editButton = (TextView) findViewById(R.id.album_edit);
        editButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each entry into select mode from the edit button starts with an empty selection.
                selectedItems.clear();

                enterSelectMode();
                StatsReporter.reportOperation((byte) 2);
            }
        });

        moreIconButton = (TextView)findViewById(R.id.more_icon);



        backButton = findViewById(R.id.album_back);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    private void initPager() {
        pagerContainer = findViewById(R.id.album_viewpager_container);
        pagerBackButton = findViewById(R.id.album_pager_back);
        pagerBackButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        pagerMoreIcon = findViewById(R.id.album_pager_more_icon);
        pagerMoreIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AlbumActivity.this.toggleMoreMenu();
            }
        });

        pagerShareButton = (TextView) findViewById(R.id.album_pager_share);
        pagerShareButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Share passes mode 2 to FileOpener for images; in video mode previewItem plays
                // the video and ignores the mode.
                AlbumActivity.this.previewItem(imagePager.getCurrentItem(), 2);
                if (popupMoreMenu != null) popupMoreMenu.setVisibility(View.GONE);
            }
        });

        pagerDeleteButton = (TextView) findViewById(R.id.album_pager_delete);
        pagerDeleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks to confirm deleting the page showing now; any open more menu is closed.
                AlbumActivity.this.confirmDeleteCurrent(imagePager.getCurrentItem());
                if (popupMoreMenu != null) popupMoreMenu.setVisibility(View.GONE);
            }
        });

        pagerIndexText = (TextView) findViewById(R.id.album_pager_index);

        pagerUploadButton = (TextView) findViewById(R.id.album_pager_upload);

        imagePager = (AlbumViewPager) findViewById(R.id.album_viewpager);
        imagePager.addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (imagePager.getAdapter() != null) {
                    // A one-based index over the adapter count: position 2 of 10 items reads 3/10.
                    String text = (position + 1) + "/" + imagePager.getAdapter().getCount();
                    pagerIndexText.setText(text);
                }
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // Any scroll closes the more menu.
                if (popupMoreMenu != null) popupMoreMenu.setVisibility(View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Upload mode has no tap toggle, so the pager menus stay as openPager left them.
        if (!isUploadMode) {
            imagePager.setOnSingleTapListener(new OnSingleTapListener() {
                @Override
                public void onSingleTap() {
                    togglePagerChrome();
                }
            });
        }

        popupMoreMenu = (LinearLayout)findViewById(R.id.popup_more_menu);
        popupViewWithButton = (TextView)findViewById(R.id.popup_more_menu_view_with);
        popupViewWithButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // View-with passes mode 1 to previewItem.
                previewItem(imagePager.getCurrentItem(), 1);
                popupMoreMenu.setVisibility(View.GONE);
            }
        });
        popupRenameButton = (TextView)findViewById(R.id.popup_more_menu_rename);
        popupRenameButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rename works on the page showing now and reports its own statistics event.
                int index = imagePager.getCurrentItem();
                renameItem(index);
                popupMoreMenu.setVisibility(View.GONE);
                StatsReporter.reportDetail((byte) 1, (byte) 6, (byte) 6, 0);
            }
        });

        // Placeholders shown by updateEmptyViews when the album is empty.
        defaultImageView = (RelativeLayout) findViewById(R.id.default_image_view);
        defaultVideoView = (RelativeLayout) findViewById(R.id.default_video_view);

        pagerTitleBar = (RelativeLayout)findViewById(R.id.album_pager_title_bar);
        pagerBottomMenu = (LinearLayout)findViewById(R.id.album_pager_bottom_menu);
        gridContainer = (LinearLayout)findViewById(R.id.grid_view);
    }

    /**
     * initialize bottom menu
     */
    private void initBottomMenu() {
        bottomMenu = findViewById(R.id.album_bottom_menu);

        headerMask = findViewById(R.id.album_header_mask);
        deleteButton = (TextView) findViewById(R.id.album_delete_image);
        deleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Delete needs at least one selected item; otherwise a toast explains why nothing
                // happens.
                if (selectedItems.size() > 0) {
                    confirmDeleteSelected();
                } else {
                    Toast.makeText(AlbumActivity.this, getResources().getText(R.string.no_image_selected),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The confirm menu and header mask are hidden by back presses and by confirmDeleteCurrent.
        bottomConfirmMenu = findViewById(R.id.album_bottom_confirm_menu);
        bottomMenuHint = (TextView)findViewById(R.id.bottom_menu_hint);
        bottomMenuTitle = (TextView)findViewById(R.id.bottom_menu_title);
        bottomConfirmButton = (TextView)findViewById(R.id.bottom_menu_confirm);
        bottomKeepButton = (TextView)findViewById(R.id.bottom_menu_keep);
    }

    /**
     * Shows the more menu when hidden and hides it when shown.
     */
    private void toggleMoreMenu() {
        if (popupMoreMenu.getVisibility() != View.VISIBLE) {
            popupMoreMenu.setVisibility(View.VISIBLE);
        } else {
            popupMoreMenu.setVisibility(View.GONE);
        }
    }

    /**
     * A tap first closes an open more menu; only a tap with that menu closed toggles the title bar
     * and bottom menu together, keyed on the title bar's state.
     */
    private void togglePagerChrome() {
        if (popupMoreMenu.getVisibility() == View.VISIBLE) {
            popupMoreMenu.setVisibility(View.GONE);
        }
        else {
            if (pagerTitleBar.getVisibility() != View.VISIBLE) {
                pagerTitleBar.setVisibility(View.VISIBLE);
                pagerBottomMenu.setVisibility(View.VISIBLE);
            } else {
                pagerTitleBar.setVisibility(View.GONE);
                pagerBottomMenu.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 初始化 universalImageLoader
     * 初始化图片更新监听器
     * 开启一个线程去读取图片
     */
    private void initImageLoading() {
        // The loader is a process-wide singleton, so only the first caller configures it and later
        // calls reuse that setup.
        if (!ImageLoader.getInstance().isInited()) {
            // Five threads, one cached size per image, a memory cache of a quarter of the maximum
            // heap (256 MiB gives 64 MiB), a 104857600-byte disk cache named by MD5, and LIFO
            // order so the latest requested images load first.
            final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .threadPoolSize(5)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCacheSize((int) Runtime.getRuntime().maxMemory() / 4)
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .diskCacheSize(100 * 1024 * 1024)
                    .tasksProcessingOrder(QueueProcessingType.LIFO).build();
            ImageLoader.getInstance().init(config);
        }

        // The null check keeps one observer per instance even though initLayout, and so this
        // method, can run many times.
        if (mediaObserver == null) {
            // The Handler is made on the UI thread, so onChange runs there; it only invalidates
            // the data manager and does not refresh views.
            mediaObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    Log.d(TAG, "content observer onChange()");
                    if (AlbumDataManager.getInstance() != null) {
                        AlbumDataManager.getInstance().invalidate();
                    }
                }
            };
            // notifyForDescendants is true, so a change under any external image URI triggers it.
            getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
        }


        // screenOffReceiver is registered each time this method runs, which includes every
        // initLayout call.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, filter);

        Thread loadThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // The progress view shows only for the normal album and is posted to the UI thread
                // because this code runs on the worker.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!isSingleImage && !isSingleVideo && !isSingle3rd) {
                            loadProgressLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });

                // Loads on the worker thread; the runnable below then hides progress and fills the
                // video list or the grid, depending on albumMode.
                AlbumDataManager.load(AlbumActivity.this, AlbumDataManager.LOAD_MODE);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        loadProgressLayout.setVisibility(View.GONE);
                        if (albumMode == MODE_IMAGE_PAGER) {
                            loadVideoList();
                        } else {
                            loadImageGrid();
                        }

                    }
                });
            }
        });
        loadThread.start();

    }

    private void loadVideoList() {
        // Each finished download reloads the data manager on a new worker and refreshes the views
        // on the UI thread; onDestroy clears this callback.
        ImageUtils.setDownloadCompleteCallback(new ImageUtils.DownloadCompleteCallback() {
            @Override
            public void onDownloadComplete() {
                Thread t = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        AlbumDataManager.getInstance().reload();

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                refreshAlbumData();
                                updateEmptyViews();
                            }
                        });
                    }
                });
                t.start();
            }
        });
        // A single-image launch keeps its one inserted item instead of the loaded list.
        if (!isSingleImage) {
            mediaItems.clear();
            mediaItems.addAll(AlbumDataManager.getInstance().getMediaItems());
        }
        if (videoAdapter != null) {
            // The adapter gets the selection, the items and viewMode, so it can draw checkboxes in
            // select mode.
            videoAdapter.setData(selectedItems, mediaItems, viewMode);
            videoAdapter.setOnItemClickListener(new PrivateVideoAdapter.OnItemClickListener() {
                @Override
                public void onItemLongClick(View view, int position, VideoInfo item) {
                    if (viewMode == MODE_SELECT) { // in select mode, disable long click
                        return;
                    }
                    showItemMenu(view.findViewById(R.id.private_video_name), position); // show menu on file name
                }

                @Override
                public void onItemClick(View v, int position, VideoInfo item) {
                    onItemClicked(v, position);
                }
            });
        }

        // Reports the number of loaded items, then builds the folder grid and empty views.
        StatsReporter.reportCount((byte) 1, mediaItems.size());
        refreshFolderGrid();
    }

    private void showItemMenu(View view, int position) {
        StatsReporter.reportOperation((byte) 4);
        // A stale position, such as one past the end after a delete, returns before any menu is
        // built.
        if (position < 0 || position >= mediaItems.size()) {
            return;
        }
        // The path for sharing is read now; delete and rename use the position later instead.
        final String path = mediaItems.get(position).getFilePath();
        Integer[] aryId = {R.string.menu_text_delete, R.string.share, R.string.menu_text_rename};
        popupWindow = new SmartPopupWindow(this);
        popupWindow.setMenuItems(aryId, new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int blockPosition,
                    long id) {
                popupWindow.dismiss();
                // Each menu row carries its string id as a tag, so the switch keys on that id and
                // not on the row index.
                int menuId = (Integer) view.getTag(R.id.tag_id);
                switch (menuId) {
                case R.string.menu_text_delete:
                    StatsReporter.reportOperation((byte) 5);
                    deleteItem(position);
                    break;
                case R.string.share:
                    FileOpener.open(path, 2);
                    break;
                case R.string.menu_text_rename:
                    StatsReporter.reportOperation((byte) 6);
                    renameItem(position);
                }
            }
        });
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Space from the anchor's top edge down to the bottom of the screen.
        int spaceBelow = DisplayUtils.getScreenHeight() - location[1];

        int yOffset;
        // If that space cannot hold the anchor, three 50dp rows and a 7dp gap, the menu opens
        // above the anchor, else 7dp below. On a 1920px screen at density 3 with a 60px anchor at
        // y 1500: 420 <= 60 + 450 + 21, so yOffset is -(60 + 450) = -510.
        if (spaceBelow <= view.getMeasuredHeight() + DisplayUtils.intDpToPx(aryId.length * 50) + DisplayUtils.dpToPx(7.0f)) {
            yOffset = -(view.getMeasuredHeight() + DisplayUtils.intDpToPx(aryId.length * 50));
        } else {
            yOffset = DisplayUtils.dpToPx(7.0f);
        }
        // The popup is shifted 12dp right of the anchor's left edge.
        popupWindow.showAsDropDown(view, DisplayUtils.dpToPx(12.0f), yOffset);
    }

    private void renameItem(int position) {
        final String path = mediaItems.get(position).getFilePath();


        String actionButton[] = {
                getString(R.string.s_general_save),
                getString(R.string.cancel),
        };


        // The size stays 0 for a missing path or a directory.
        long size = 0L;
        File f = new File(path);
        if (f.exists() && f.isFile()) {
            size = f.length();
        }
        // The dialog title is the current file name, the last path segment.
        String title = Uri.parse(path).getLastPathSegment();

        final SmartDialog dialog = new SmartDialog(this);

        // Dialog type 19 takes the title, the formatted size as its only text and the save and
        // cancel buttons.
        dialog.showByType(19, title, new String[]{Formatter.formatFileSize(this, size)}, actionButton);
        dialog.setConfirmOneEditDialogListener(new SmartDialog.ConfirmOneEditDialogListener() {
            @Override
            public void onOneEditAction(int which, EditText editText, TypefacedTextView footerTextView, TextView errorHintTextView, View divider) {
                // Only button 0, save, acts; the dialog stays open while FileNameValidator rejects
                // the typed name.
                if (which == 0) {
                    if (FileNameValidator.validate(context, editText, errorHintTextView, divider)) {
                        dialog.dismissSafely();
                        // The new name joins the trimmed edit text and the trimmed footer text.
                        renameFile(position, editText.getText().toString().trim() + footerTextView.getText().toString().trim());
                    }
                }
            }
        });
        dialog.showSafely();
    }

    private void renameFile(final int position, final String name) {
        // The item is taken on the UI thread, which alone changes mediaItems.
        final VideoInfo item = mediaItems.get(position);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Media type 2 takes the video branch below; every other type takes the image
                // branch.
                boolean isVideo = item.getMediaType() == 2;
                String path = item.getFilePath();
                String lastSegment = Uri.parse(path).getLastPathSegment();
                // Renaming to the current file name does nothing.
                if (name.equals(lastSegment)) {
                    return;
                }
                // dir is everything before the last slash, so /sdcard/a/b.jpg gives /sdcard/a; the
                // new name is made unique within it before joining.
                String dir = path.substring(0, path.lastIndexOf("/"));
                String newPath = dir + "/" + makeUniqueName(name, dir);

                File file = new File(path);
                File newFile = new File(newPath);
                // A failed renameTo leaves the file, the providers and the list untouched.
                if (file.renameTo(newFile)) {
                    if (isVideo) {
                        // Videos point their MediaStore row at the new path, then the data manager
                        // reloads and the refresh is posted to the UI thread.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Video.Media.DATA, newPath);
                        ImageUtils.updateMediaStore(AlbumActivity.this, Uri.parse(item.getContentUri()), values);
                        AlbumDataManager.getInstance().reload();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                refreshAlbumData();
                            }
                        });
                    } else {
                        // Images are updated without a reload: the saved-image setting if it held
                        // the old path, album provider rows whose DATA equals the old path, the
                        // download record, and the item object itself. No UI refresh is posted
                        // from this branch.
                        final AppSettings settings = AppSettings.getInstance();
                        if (settings.getSavedImagePath() != null && settings.getSavedImagePath().equals(path)) {
                            settings.setSavedImagePath(newPath);
                        }
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, newPath);
                        getContentResolver().update(AlbumProviderContract.Media.CONTENT_URI, values, MediaStore.Images.Media.DATA + "=?", new String[]{path});
                        DownloadProvider.getInstance().updateFilePath(path, newPath);
                        item.setFilePath(newPath);
                        ImageUtils.onFileRenamed(path, newPath);
                    }
                }
            }
        }).start();
    }

    /**
     * Hands the wanted name and its directory to FileNameResolver.resolveUniqueName and returns
     * its result.
     */
    private String makeUniqueName(final String name, final String path) {
        return FileNameResolver.resolveUniqueName(name,path);
    }

    private void deleteItem(final int position) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The bounds check runs on the worker against the list as it is then; an
                // out-of-range position does nothing.
                if (position >= 0 && position < mediaItems.size()) {
                    final VideoInfo item = mediaItems.get(position);
                    // The content item is deleted, and the thumbnail as well when it has a URI of
                    // its own, different from the content URI.
                    ImageUtils.deleteMedia(AlbumActivity.this, Uri.parse(item.getContentUri()));
                    if (item.getThumbnailUri() != null && !item.getThumbnailUri().equals(item.getContentUri())) {
                        ImageUtils.deleteMedia(AlbumActivity.this, Uri.parse(item.getThumbnailUri()));
                    }
                    // The data manager is reloaded before the UI runnable, so later refreshes no
                    // longer see the item.
                    AlbumDataManager.getInstance().reload();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Event type 2, tagged video or pic by album mode, tells RxBus
                            // listeners about the delete; the item is then removed by position and
                            // the empty views updated.
                            Event event = new Event(2, albumMode == MODE_IMAGE_PAGER ? "video" : "pic");
                            RxBus.getInstance().post(event);
                            removeItems(position, true);
                            updateEmptyViews();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * set up image grid view
     */
    private void loadImageGrid() {
        ImageUtils.setDownloadCompleteCallback(new ImageUtils.DownloadCompleteCallback() {
            @Override
            public void onDownloadComplete() {
                Thread t = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        AlbumDataManager.getInstance().reload();

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                refreshAlbumData();
                                updateEmptyViews();
                            }
                        });
                    }
                });
                t.start();
            }
        });
        // A single-image launch keeps its one inserted item instead of the loaded list.
        if (!isSingleImage) {
            mediaItems.clear();
            mediaItems.addAll(AlbumDataManager.getInstance().getMediaItems());
        }

        // The adapter reads mediaItems by reference, so later in-place refills show after
        // notifyDataSetChanged.
        GridViewAdapter gridAdapter = new GridViewAdapter(mediaItems);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on any cell clears the selection and enters select mode; returning
                // true keeps the click listener from firing too.
                selectedItems.clear();

                enterSelectMode();
                return true;
            }
        });

        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(view, position);
            }
        });

        // Counted only when albumMode is MODE_GRID, not for other values the static mode may hold.
        if (albumMode == MODE_GRID) { // only consider grid mode
            StatsReporter.reportCount((byte) 1, mediaItems.size());
        }

        refreshFolderGrid();
    }

    /**
     * Reloads folder names, updates the empty views and binds a new folder adapter whose clicks do
     * nothing.
     */
    private void refreshFolderGrid() {
        loadFolders();
        updateEmptyViews();

        FolderGridViewAdapter folderGridAdapter = new FolderGridViewAdapter(folderNames);
        folderGridView.setAdapter(folderGridAdapter);
        folderGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // The summary is shown only when folders exist; otherwise the folder views keep their
        // current visibility.
        if (folderNames.size() > 0) {
            showFolderSummary();
        }
    }

    private void onItemClicked(View view,int position) {
        // mode 1 means the video list. In select mode a tap toggles the checkbox found in the
        // tapped row, whose tag holds the bound item; in the video list it returns the file in
        // upload mode or plays it; in the image grid it opens the pager at that position.
        int mode = getAlbumMode() == MODE_IMAGE_PAGER ? 1 : 0;
        if (viewMode == MODE_SELECT) {
            View checkbox = mode != 0 ? view.findViewById(R.id.private_video_checkbox) :
                    view.findViewById(R.id.album_checkbox);
            toggleItemSelected(checkbox);
            updateSelectionUi();
        } else if (mode != 0) {
            if (isUploadMode) {
                returnSelectedFile(position);
            } else {
                previewItem(position, 1);
            }
        } else {
            openPager(position);
        }
    }

    private void returnSelectedFile(int position) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("file://" + ImageUtils.getPathFromUri(this, Uri.parse(mediaItems.get(position).getContentUri()))));
        setResult(RESULT_OK, intent);
        finish();
    }

    private void updateEmptyViews() {
        // Video mode judges emptiness by mediaItems and image mode by the grid adapter's count,
        // which reads the same list once loadImageGrid has bound it.
        boolean isVideoMode = getAlbumMode() == MODE_IMAGE_PAGER;
        updateEditButtonColor(isVideoMode);
        if (isVideoMode) {
            defaultVideoView.setVisibility(mediaItems.size() != 0 ? View.GONE : View.VISIBLE);
            defaultImageView.setVisibility(View.GONE);
        } else {
            defaultImageView.setVisibility(gridView.getCount() != 0 ? View.GONE : View.VISIBLE);
            defaultVideoView.setVisibility(View.GONE);
        }
    }

    /**
     * An empty album greys the edit button and makes it unclickable; a single item restores both.
     */
    private void updateEditButtonColor(boolean isVideoMode) {
        if (isVideoMode) {
            editButton.setTextColor(getResources().getColor(mediaItems.size() == 0 ? R.color.private_album_icon_unusable_color : R.color.private_album_icon_color));
            editButton.setClickable(mediaItems.size() != 0);
        } else {
            editButton.setTextColor(getResources().getColor(gridView.getCount() == 0 ? R.color.private_album_icon_unusable_color : R.color.private_album_icon_color));
            editButton.setClickable(gridView.getCount() != 0);
        }
    }

    private void previewItem(int index, int mode) {
        int count = 0;
        VideoInfo item = null;
        boolean isVideoMode = getAlbumMode() == MODE_IMAGE_PAGER;
        // Items come from the bound adapter, not from mediaItems, and a missing view or adapter
        // returns quietly.
        if (isVideoMode) {
            if (videoRecyclerView == null || videoRecyclerView.getAdapter() == null) return;
            count = videoRecyclerView.getAdapter().getItemCount();
            item = ((PrivateVideoAdapter) videoRecyclerView.getAdapter()).getItem(index);
        } else {
            if (gridView == null || gridView.getAdapter() == null) return;
            count = gridView.getAdapter().getCount();
            item = (VideoInfo) gridView.getAdapter().getItem(index);
        }

        // An index at or past the count, or a null item, does nothing.
        if (count > index && item != null) {
            Uri photoUri = Uri.parse(item.getContentUri());
            // Queries only the DATA column through the application context; the first row is used
            // and the cursor is closed in finally even if reading fails.
            String[] proj = {MediaStore.Images.Media.DATA};
            Context applicationContext = KApplication.getInstance().getApplicationContext();
            Cursor cursor = applicationContext.getContentResolver().query(photoUri, proj, null, null, null);
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        String path = cursor.getString(0);
                        // Videos go to the in-app player with source 1; images go to FileOpener
                        // with the caller's mode, 1 for view-with and 2 for share.
                        if (isVideoMode) {
                            playVideo(path, 1);
                        } else {
                            FileOpener.open(path, mode);
                        }
                    }

                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    private void playVideo(String absolutePath, int source) {
        // The explicit component in this app's package sends the intent to VideoPlayerActivity
        // rather than to any video app; the source extra is 1 from the list and 2, 3 or 4 from a
        // single-video launch.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(absolutePath), "video/*");
        intent.setComponent(new ComponentName(WindowUtils.getAppPackageName(), VideoPlayerActivity.class.getName()));
        intent.putExtra("EXTRA_VIDEO_SOURCE", source);
        startActivity(intent);
    }

    private void loadFolders() {
        // Both collections are rebuilt in place. folderCounts maps the camera folder label to 1
        // and each folder name to 2, so a folder named like the camera label ends with 2, and
        // duplicate names keep one entry.
        folderNames.clear();
        folderNames.addAll(AlbumDataManager.getInstance().getFolderNames());

        folderCounts.clear();
        folderCounts.put(getResources().getText(R.string.camera_folder).toString(), 1);
        for (String name : folderNames) {
            folderCounts.put(name, 2);
        }
    }

    /**
     * Reads the activity's folderNames by reference; loadFolders refills that list, so a notify is
     * enough to show new folders.
     */
    public class FolderGridViewAdapter extends BaseAdapter {

        List<String> folderNames;

        public FolderGridViewAdapter(List<String> folderNames) {
            this.folderNames = folderNames;
        }

        @Override
        public int getCount() {
            return folderNames.size();
        }

        @Override
        public Object getItem(int position) {
            return folderNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // simple_list_item_1 has a TextView as its root, which the cast below relies on.
                view = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
            }
            ((TextView) view).setText(folderNames.get(position));
            return view;
        }
    }

    /**
     * Binds image and video cells from the shared mediaItems list, reusing ViewHolders and keeping
     * each cell's bound item on its checkbox tag.
     */
    public class GridViewAdapter extends BaseAdapter {
        List<VideoInfo> items;

        public GridViewAdapter(List<VideoInfo> items) {
            super();
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int arg0) {
            return items.get(arg0);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final VideoInfo item = items.get(position);
            ViewHolder holder = null;
            // A recycled view without a holder tag is inflated anew.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.album_image_item, null);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.album_image);
                holder.playButton = (ImageView) convertView.findViewById(R.id.small_video_play_button);
                holder.checkbox = (RelativeLayout) convertView.findViewById(R.id.album_checkbox);

                holder.durationMask = (RelativeLayout) convertView.findViewById(R.id.album_video_duration_mask);
                holder.durationText = (TextView) convertView.findViewById(R.id.duration_textview);

                convertView.setTag(holder);
            }

            // The thumbnail reloads only when the cell now shows a different item by equals, so
            // repeated notifies do not restart loads; this tag is also what toggleItemSelected
            // reads.
            VideoInfo boundItem = (VideoInfo) holder.checkbox.getTag();
            if (boundItem == null || !boundItem.equals(item)) {
                holder.checkbox.setTag(item);

                if (item != null) {
                    try {


                        // Media type 1 loads the image from its content URI. Type 2 loads the
                        // video's thumbnail URI and shows the play button and duration mask. A
                        // duration of -1 clears the duration text.
                        if (item.getMediaType() == 1) {

                               com.bumptech.glide.Glide.with(context)
                                   .load(item.getContentUri())
                                   .asBitmap().centerCrop()
                                   .placeholder(R.drawable.image_small)
                                   .error(R.drawable.image_small)
                                   .into(holder.thumbnail);

                            holder.playButton.setVisibility(View.GONE);
                            holder.durationMask.setVisibility(View.GONE);
                        } else if (item.getMediaType() == 2) {
                               com.bumptech.glide.Glide.with(context)
                                   .load(item.getThumbnailUri())
                                   .centerCrop()
                                   .placeholder(R.drawable.video_small)
                                   .error(R.drawable.video_small)
                                   .crossFade().into(holder.thumbnail);


                            int duration = item.getDuration();

                            // A duration of -1 leaves the text empty; any other value is formatted
                            // as HH:mm:ss.
                            if (duration != -1) {
                                holder.durationText.setText(formatDuration(duration));
                            } else {
                                holder.durationText.setText("");
                            }

                            holder.playButton.setVisibility(View.VISIBLE);
                            holder.durationMask.setVisibility(View.VISIBLE);
                        }
                    } catch (IllegalStateException e) {
                        Log.w(TAG, "displayImage() is called after ImageLoader was destroyed");
                    }
                }
            }
            // Checkbox state is set on every bind, not only when the item changes, so select-all
            // and mode switches show after a notify.
            if (viewMode == MODE_SELECT) {
                holder.checkbox.setVisibility(View.VISIBLE);
                if (selectedItems.contains(item)) {
                    holder.checkbox.setSelected(true);
                } else {
                    holder.checkbox.setSelected(false);
                }
            } else {
                holder.checkbox.setVisibility(View.GONE);
            }


            return convertView;
        }

        private class ViewHolder {
            ImageView thumbnail;
            ImageView playButton;
            RelativeLayout checkbox;

            RelativeLayout durationMask;
            TextView durationText;
        }
    }


    /**
     * single removes by index and ignores an index past the end; otherwise every selected item is
     * removed by equals. Only the video adapter is refreshed here.
     */
    private void removeItems(int position, boolean single) {
        if (single) {
            if (position < mediaItems.size()) {
                mediaItems.remove(position);
            }
        } else {
            mediaItems.removeAll(selectedItems);
        }

        if (videoRecyclerView.getAdapter() != null)  ((PrivateVideoAdapter)videoRecyclerView.getAdapter()).setData(selectedItems, mediaItems, viewMode);
    }

    /**
     * Copies the data manager's items into the same list, reloads folders, then notifies whichever
     * adapter the album mode uses, the pager if bound, and the folder views, showing or hiding the
     * summary by folder count.
     */
    private void refreshAlbumData() {
        mediaItems.clear();
        mediaItems.addAll(AlbumDataManager.getInstance().getMediaItems());
        loadFolders();
        if (albumMode == MODE_IMAGE_PAGER) {
            if (videoRecyclerView.getAdapter() != null) ((PrivateVideoAdapter)videoRecyclerView.getAdapter()).setData(selectedItems, mediaItems, viewMode);
        } else {
            if (gridView.getAdapter() != null) ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
        }

        if (imagePager != null && imagePager.getAdapter() != null) {
            imagePager.getAdapter().notifyDataSetChanged();
        }

        if(folderGridView.getAdapter() != null) {
            if (folderNames.size() > 0) {
                showFolderSummary();
                ((BaseAdapter) folderGridView.getAdapter()).notifyDataSetChanged();
            } else {
                hideFolderGrid();
            }
        }
    }


    /**
     * The one-argument form keeps multi-select: adding an item never clears the others.
     */
    private void toggleItemSelected(View view) {
        toggleItemSelected(view, false);
    }

    /**
     * The item comes from the view's tag, and a view without one is ignored. A selected view's
     * item is removed; an unselected one is added, after clearing when single is true. The
     * selected state flips last, so it matches the new membership.
     */
    private void toggleItemSelected(View view, boolean single) {
        VideoInfo item = (VideoInfo) view.getTag();
        if (item != null) {
            if (view.isSelected()) {
                if (selectedItems.contains(item)) {
                    Log.d(TAG, "unselect " + item.getContentUri());
                    selectedItems.remove(item);
                }
            } else {
                Log.d(TAG, "select " + item.getContentUri());
                if (single) {
                    selectedItems.clear();
                }
                selectedItems.add(item);

                // Adapters are refreshed only on add; a removal relies on the view's own state
                // flip below.
                if (albumMode == MODE_IMAGE_PAGER) {
                    if (videoRecyclerView.getAdapter() != null) ((PrivateVideoAdapter)videoRecyclerView.getAdapter()).setData(selectedItems, mediaItems, viewMode);
                } else {
                    if (gridView.getAdapter() != null) ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
                }
            }

            view.setSelected(!view.isSelected());
        }
    }

    private void updateSelectionUi() {
        // The bottom menu is activated while at least one item is selected.
        if (selectedItems.size() > 0) {
            bottomMenu.setActivated(true);
        } else {
            bottomMenu.setActivated(false);
        }

        // With items present the label reads unselect all only when everything is selected: 3 of 3
        // gives unselect all, 2 of 3 gives select all. With no items the stored AppSettings flag
        // decides.
        if (mediaItems.size() != 0) {
            if (selectedItems.size() == mediaItems.size()) {
                selectAllButton.setText(getResources().getText(R.string.unselect_all));
                AppSettings.getInstance().setAlbumAllSelected(true);
            } else {
                selectAllButton.setText(getResources().getText(R.string.select_all));
                AppSettings.getInstance().setAlbumAllSelected(false);
            }
        } else {
            selectAllButton.setText(AppSettings.getInstance().isAlbumAllSelected() ? getResources().getText(R.string.unselect_all) : getResources().getText(R.string.select_all));
        }

        if (albumMode == MODE_IMAGE_PAGER) {
            // Only video mode shows the selected count on the delete button.
            deleteButton.setText(String.format(getResources().getString(R.string.bottom_delete_item), selectedItems.size()));
        }
        // Selected over total, so two of five reads 2/5.
        countText.setText((selectedItems.size()) + "/" + mediaItems.size());
    }


    private void openPager(int index) {
        viewMode = MODE_IMAGE_PAGER;
        titleBar.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        gridContainer.setVisibility(View.GONE);
        hideFolderGrid();
        backgroundView.setBackgroundColor(getResources().getColor(android.R.color.black));
        // A new pager adapter over mediaItems is built on every open, so the pager always shows
        // the current list.
        imagePager.setAdapter(imagePager.new AlbumPagerAdapter(mediaItems));
        imagePager.setCurrentItem(index);
        pagerContainer.setVisibility(View.VISIBLE);
        // One-based: index 0 of 4 items shows 1/4.
        pagerIndexText.setText((index + 1) + "/" + mediaItems.size());

        AnimationSet set = new AnimationSet(true);
        // Scales 0.9 to 1 and fades 0.1 to 1 over 200 ms, pivoted at the container's centre in
        // pixels as measured at this moment.
        ScaleAnimation scaleAnima = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, pagerContainer.getWidth()/2, pagerContainer.getHeight()/2);
        scaleAnima.setDuration(200);
        set.addAnimation(scaleAnima);
        AlphaAnimation alphaAnima = new AlphaAnimation(0.1f, 1f);
        alphaAnima.setDuration(200);
        set.addAnimation(alphaAnima);
        pagerContainer.startAnimation(set);


        // Upload mode swaps the menus and index for one upload button that returns the page
        // showing at tap time.
        if (isUploadMode) {
            pagerBottomMenu.setVisibility(View.GONE);
            pagerIndexText.setVisibility(View.GONE);
            pagerMoreIcon.setVisibility(View.GONE);
            pagerUploadButton.setVisibility(View.VISIBLE);
            pagerUploadButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {//for other apps to upload file
                    returnSelectedFile(imagePager.getCurrentItem());
                }
            });
        }
    }

    private void exitPagerMode() {
        viewMode = MODE_GRID;
        // Restores the album background that openPager replaced with black.
        backgroundView.setBackgroundColor(getResources().getColor(R.color.private_album_bg));
        pagerContainer.setVisibility(View.GONE);
        gridContainer.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.VISIBLE);
        // The folder summary returns only when folders exist.
        if (folderNames.size() > 0) {
            showFolderSummary();
        }


        AnimationSet set = new AnimationSet(true);
        // The reverse of openPager's animation: scale 1 to 0.9 and fade 1 to 0 over 200 ms.
        ScaleAnimation scaleAnima = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, pagerContainer.getWidth()/2, pagerContainer.getHeight()/2);
        scaleAnima.setDuration(200);
        set.addAnimation(scaleAnima);
        AlphaAnimation alphaAnima = new AlphaAnimation(1f, 0);
        alphaAnima.setDuration(200);
        set.addAnimation(alphaAnima);
        pagerContainer.startAnimation(set);
    }

    @SuppressWarnings("deprecation")
    private void enterSelectMode() {
        // viewMode changes before the adapters refresh, so cells draw their checkboxes on this
        // pass.
        viewMode = MODE_SELECT;
        if (albumMode == MODE_IMAGE_PAGER) {
            if (videoRecyclerView.getAdapter() != null) ((PrivateVideoAdapter)videoRecyclerView.getAdapter()).setData(selectedItems, mediaItems, viewMode);
        } else {
            if (gridView.getAdapter() != null) ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
        }

        // Select mode hides the folders and the navigation buttons and shows the count,
        // select-all, done and bottom menu.
        hideFolderGrid();
        backButton.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
        moreIconButton.setVisibility(View.GONE);
        countText.setVisibility(View.VISIBLE);
        selectAllButton.setVisibility(View.VISIBLE);
        editDoneButton.setVisibility(View.VISIBLE);
        bottomMenu.setVisibility(View.VISIBLE);
        if (albumMode == MODE_IMAGE_PAGER) {
            // The video delete label starts at 0; updateSelectionUi below sets the real count.
            deleteButton.setText(String.format(getResources().getString(R.string.bottom_delete_item), 0));
        }
        updateSelectionUi();
    }

    private void exitSelectMode() {
        // The selection is kept; only viewMode, the adapters and visibility change.
        viewMode = MODE_GRID;
        if (albumMode == MODE_IMAGE_PAGER) {
            if (videoRecyclerView.getAdapter() != null) ((PrivateVideoAdapter)videoRecyclerView.getAdapter()).setData(selectedItems, mediaItems, viewMode);
        } else {
            if (gridView.getAdapter() != null) ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
        }
        if (folderNames.size() > 0) {
            showFolderSummary();
        }
        backButton.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);
        countText.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
        editDoneButton.setVisibility(View.GONE);
        bottomMenu.setVisibility(View.GONE);
        // Leaving also closes any open confirm menu and its mask.
        bottomConfirmMenu.setVisibility(View.GONE);
        headerMask.setVisibility(View.GONE);
    }

    private void showFolderSummary() {
        folderGridView.setVisibility(View.VISIBLE);
        subfolderSummary.setVisibility(View.VISIBLE);
        // Three folders and twelve items show the folders label with (3) and the second label with
        // (12).
        subfolderSummary.setText(getResources().getText(R.string.summary_folders) + "(" + folderNames.size() + ")");
        albumSummary.setVisibility(View.VISIBLE);
        albumSummary.setText(getResources().getText(R.string.summary_images) + "(" + mediaItems.size() + ")");
        gridDivider.setVisibility(View.VISIBLE);
    }

    private void hideFolderGrid() {
        folderGridView.setVisibility(View.GONE);
        subfolderSummary.setVisibility(View.GONE);
        albumSummary.setVisibility(View.GONE);
        gridDivider.setVisibility(View.GONE);
    }

    private void confirmDeleteSelected() {
        int mode = getAlbumMode() == MODE_IMAGE_PAGER ? 1 : 0;

        // The message joins the title, formatted with the selected count, and a video or image
        // hint chosen by album mode.
        String msg = String.format(getResources().getString(R.string.bottom_confirm_menu_title), selectedItems.size());
        msg += getResources().getString(mode != 0 ? R.string.bottom_confirm_menu_delete_video_hint : R.string.bottom_confirm_menu_delete_hint);

        final SmartDialog dialog = new SmartDialog(this);
        dialog.showByType(1, msg, new String[] {},
                new String[]{getResources().getString(R.string.bottom_menu_delete), getResources().getString(R.string.private_album_keep)});
        dialog.setDialogListener(new SmartDialog.KSmartDialogListener() {

            @Override
            public void onDialogAction(int position, boolean[] isChecked) {
                // Button 0 deletes; any other choice keeps the items and leaves select mode.
                if (position == 0) {
                    StatsReporter.reportOperation((byte) 3);
                    // The selection is copied so the worker's loop is not affected by later
                    // changes to selectedItems.
                    final List<VideoInfo> toDelete = new ArrayList<VideoInfo>();
                    toDelete.addAll(selectedItems);
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                           for (VideoInfo item: toDelete) {
                               ImageUtils.deleteMedia(AlbumActivity.this, Uri.parse(item.getContentUri()));
                               if (item.getThumbnailUri() != null && !item.getThumbnailUri().equals(item.getContentUri())){
                                   ImageUtils.deleteMedia(AlbumActivity.this, Uri.parse(item.getThumbnailUri()));
                               }
                           }
                            AlbumDataManager.getInstance().reload();

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Event event = new Event(2, albumMode == MODE_IMAGE_PAGER ? "video" : "pic");
                                    RxBus.getInstance().post(event);
                                    // Video mode removes the selected items from the list in
                                    // place; image mode refills from the reloaded data manager.
                                    // Both then leave select mode.
                                    if (albumMode == MODE_IMAGE_PAGER) {
                                        removeItems(-1, false);
                                        updateEmptyViews();
                                        exitSelectMode();
                                    } else {
                                        refreshAlbumData();
                                        updateEmptyViews();
                                        exitSelectMode();
                                    }
                                }
                            });

                        }
                    }).start();
                    // Counted on the UI thread right after the worker starts, so it adds the
                    // selection size at confirm time.
                    int count = AppSettings.getInstance().getAlbumDeleteCount();
                    AppSettings.getInstance().setAlbumDeleteCount(count + selectedItems.size());
                } else {
                   // Keeping leaves select mode and adds the selection size to the keep count.
                   exitSelectMode();
                    int count = AppSettings.getInstance().getAlbumKeepCount();
                    AppSettings.getInstance().setAlbumKeepCount(count + selectedItems.size());
                }
            }
        });
        dialog.showSafely();
    }

    private void confirmDeleteCurrent(final int index) {
        int mode = getAlbumMode() == MODE_IMAGE_PAGER ? 1 : 0;

        String msg = String.format(getResources().getString(R.string.bottom_confirm_menu_title), 1);
        msg += getResources().getString(mode != 0 ? R.string.bottom_confirm_menu_delete_video_hint : R.string.bottom_confirm_menu_delete_hint);

        final SmartDialog dialog = new SmartDialog(this);
        dialog.showByType(1, msg, new String[] {},
                new String[]{getResources().getString(R.string.bottom_menu_delete), getResources().getString(R.string.private_album_keep)});
        dialog.setDialogListener(new SmartDialog.KSmartDialogListener() {

            @Override
            public void onDialogAction(int position, boolean[] isChecked) {
                if (position == 0) {
                    // Runs on the UI thread: deletes the item and its own thumbnail, removes it
                    // from mediaItems and the data manager without a reload, and posts the delete
                    // event.
                    if (index >= 0 && index < mediaItems.size()) {
                        VideoInfo item = mediaItems.get(index);
                        if (item != null) {
                            ImageUtils.deleteMedia(AlbumActivity.this, Uri.parse(item.getContentUri()));
                            if (item.getThumbnailUri() != null && !item.getThumbnailUri().equals(item.getContentUri())){
                                ImageUtils.deleteMedia(AlbumActivity.this, Uri.parse(item.getThumbnailUri()));
                            }
                            mediaItems.remove(item);
                            AlbumDataManager.getInstance().removeItem(item);
                            Event event = new Event(2, albumMode == MODE_IMAGE_PAGER ? "video" : "pic");
                            RxBus.getInstance().post(event);
                        }
                    }
                    bottomConfirmMenu.setVisibility(View.GONE);
                    headerMask.setVisibility(View.GONE);
                    // With items left the pager stays, showing the current page over the new
                    // total; removing the last item finishes a single-image launch or returns to
                    // the grid.
                    if (mediaItems.size() > 0) {
                        pagerIndexText.setText((imagePager.getCurrentItem() + 1) + "/" + mediaItems.size());
                        if (imagePager.getAdapter() != null) {
                            imagePager.getAdapter().notifyDataSetChanged();
                        }
                    } else {
                        if (isSingleImage) {
                            finish();
                        } else {
                            exitPagerMode();
                            refreshAlbumData();
                            updateEmptyViews();
                        }
                    }
                    // The delete count grows by one even when the index was out of range.
                    int count = AppSettings.getInstance().getAlbumDeleteCount();
                    AppSettings.getInstance().setAlbumDeleteCount(count + 1);
                } else {
                    bottomConfirmMenu.setVisibility(View.GONE);
                    headerMask.setVisibility(View.GONE);
                    int count = AppSettings.getInstance().getAlbumKeepCount();
                    AppSettings.getInstance().setAlbumKeepCount(count + 1);
                }
            }
        });
        dialog.showSafely();
    }

    private String formatDuration(int duration) {
        // Treats the duration as milliseconds from the epoch and formats the time of day of that
        // instant in a fixed zone, so the text wraps after 24 hours.
        Date date = new Date(duration);
        SimpleDateFormat localFormat = new SimpleDateFormat("HH:mm:ss");
        localFormat.setTimeZone(TimeZone.getTimeZone("Africa/Casablanca"));
        return localFormat.format(date);
    }

    /**
     * Static, so the mode set before launch applies to every instance and to later launches until
     * changed again.
     */
    public static void setAlbumMode(int mode) {
        AlbumActivity.albumMode = mode;
    }

    /**
     * Static count read by requestVideoAds to size the ad request.
     */
    public static void setItemCount(int count) {
        AlbumActivity.itemCount = count;
    }

    public static int getAlbumMode() {
        return AlbumActivity.albumMode;
    }

    /**
     * Set together with checkRequestCode by setCheckRequestCode and read in onActivityResult.
     */
    private boolean isCheckPending = false;
    private int checkRequestCode = 0;

    public void setCheckRequestCode(int requestCode) {
        isCheckPending = true;
        this.checkRequestCode = requestCode;
    }

    private void onScaleChanged(float scale) {
    }
}
