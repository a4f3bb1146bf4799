/*
 * Lets the user browse folders and pick one as the save location. loadFolder drives all
 * navigation: it records the folder as selectedPath, lists its visible subfolders through
 * directoryFilter into FileListAdapter, and rebuilds the breadcrumb bar with updateTitleBar.
 * Tapping a list row or a breadcrumb calls loadFolder again, so the path OK saves is the folder
 * currently shown. OK stores that path through StorageUtils only if it is writable; Cancel and
 * Back just close.
 */
package com.galvano.browser.privatealbum;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.extreme.privacy.fast.xpdownloader.R;
import com.galvano.browser.privatealbum.utils.StorageUtils;
import com.galvano.browser.view.impl.KTitle;
import com.galvano.download_refactor.DownloadDirs;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * This is a Folder selection facility
 * you can navigate the folder structure and select any folder
 *
 */
public class LocationSelectionActivity extends Activity implements View.OnClickListener {

    private ListView folderListView;
    private FileListAdapter adapter;
    private HorizontalScrollView titleBarScroll;
    private LinearLayout titleBarHolder;
    private Button okButton, cancelButton;

    /**
     * Folder names hidden from the list, in addition to any name starting with a dot.
     */
    private final HashSet<String> hiddenNames = new HashSet<String>(Arrays.asList(new String [] {".", "..", ".nomedia", "privatevideothumb", ".XPDownloader", "privatealbum", ".privatealbum" }));
    /**
     * Accepts only directories, so files never appear and subfolder counts include only folders
     * the list would show. Order matters: children of a folder carrying either of the two names
     * tested first are rejected before the name check, while a folder with the double-dot name is
     * let through despite its leading dot. For example a double-dot folder under the storage root
     * is listed, but nothing inside it is.
     */
    FileFilter directoryFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String name = pathname.getName();
            // Stays empty for a path with no parent, so the parent-name tests simply fail.
            String parentName = "";
            if (pathname.getParentFile() != null) {
                parentName = pathname.getParentFile().getName();
            }

            if (!pathname.isDirectory()) {
                return false;
            }
            if (parentName.equals("..XPDownloader") || parentName.equals(".XPDownloader"))
                return false;
            if (name.equals("..XPDownloader"))
                return true;
            return !name.startsWith(".") && !hiddenNames.contains(name);
        }
    };
    /**
     * Created with the activity on the main thread; FileListAdapter uses it to fill each row's
     * date and subfolder count in a later message instead of inside getView.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.kui_activity_right_in, R.anim.kui_activity_left_out);
        // Must come before setContentView, since the platform requires window features to be
        // requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_location_selection);

        KTitle title = (KTitle) this.findViewById(R.id.k_title);
        title.setTitle(getResources().getString(R.string.save_in));

        folderListView = ((ListView) findViewById(R.id.folder_list_view));
        titleBarScroll = (HorizontalScrollView) findViewById(R.id.folder_title_bar);
        titleBarHolder = (LinearLayout) findViewById(R.id.title_bar_holder);

        okButton = (Button) findViewById(R.id.ok_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Attached before the first loadFolder, which pushes the listing into it.
        adapter = new FileListAdapter(this);
        folderListView.setAdapter(adapter);

        // Starts in the saved folder, or in the download root when StorageUtils rejects the saved
        // path.
        if (StorageUtils.isInvalidPath(StorageUtils.getSavedPath())) {
            loadFolder(DownloadDirs.getRootPath(this, true));
        } else {
            loadFolder(StorageUtils.getSavedPath());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * The folder last passed to loadFolder; OK saves this value.
     */
    private String selectedPath;
    @Override
    public void onClick(View view) {
        if (view == okButton) {
            // An unwritable folder shows a message and returns, leaving the screen open on the
            // same folder and skipping the exit animation below.
            if (!StorageUtils.isWritable(selectedPath)) {
                Toast.makeText(this, "given folder cannot be written", Toast.LENGTH_LONG).show();
                return;
            } else {
                StorageUtils.setSavedPath(selectedPath);
            }
            finish();
        } else if (view == cancelButton) {
            finish();
        }
        // Reverse slide for closing, set after finish so it replaces the default transition.
        overridePendingTransition(R.anim.kui_activity_left_in, R.anim.kui_activity_right_out);
    }

    private void loadFolder(String path) {
        selectedPath = path;
        File folder = new File(path);
        // listFiles returns null when the path is not a readable directory, which yields an empty
        // list rather than an error; Arrays.sort orders Files by their path strings.
        File [] files = folder.listFiles(directoryFilter);
        List<File> fileList;
        if (files != null) {
            Arrays.sort(files);
            fileList = Arrays.asList(files);
        } else {
            fileList = new ArrayList<File>();
        }
        // setFiles copies the entries, so the fixed-size list from Arrays.asList is not kept by
        // the adapter.
        adapter.setFiles(fileList);
        updateTitleBar(folder);
    }

    private void updateTitleBar(File path) {
        // Walks upward from the shown folder, inserting each crumb at the front so the bar reads
        // from root to current. With root /storage/emulated/0 and folder
        // /storage/emulated/0/Movies/A the crumbs are the root label, Movies, A.
        ArrayList<View> titleItems = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(this);
        String rootPath = DownloadDirs.getRootPath(this, true);
        while (path != null) {
            View titleItem = inflater.inflate(R.layout.location_selection_title_item, null);
            TextView nameView = (TextView) titleItem.findViewById(R.id.name_tv);
            // Exact string comparison, so the walk stops at the download root only when the path
            // is spelled the same way; otherwise it continues to the filesystem root, which gets
            // the same label.
            boolean hasReachedRoot = path.getPath().equals(rootPath);
            if (path.getParentFile() == null || hasReachedRoot) {
                nameView.setText(getResources().getText(R.string.root_folder));
            } else {
                nameView.setText(path.getName());
            }
            // Each crumb carries its own File, so its click reloads that level.
            titleItem.setTag(path);
            titleItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File dest = (File) v.getTag();
                    loadFolder(dest.getPath());
                }
            });
            titleItems.add(0,titleItem);
            if (hasReachedRoot) break;
            path = path.getParentFile();
        }
        titleBarHolder.removeAllViews();
        for(View v : titleItems) {
            titleBarHolder.addView(v);
        }
        // Delayed so the new crumbs are laid out before scrolling to the right end, keeping the
        // current folder visible.
        titleBarScroll.postDelayed(new Runnable() {
            @Override
            public void run() {
                titleBarScroll.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same closing animation as Cancel and OK.
        overridePendingTransition(R.anim.kui_activity_left_in, R.anim.kui_activity_right_out);
    }

    /**
     * Holds its own copy of the subfolder list for the current folder; row clicks navigate through
     * the enclosing activity's loadFolder.
     */
    class FileListAdapter extends BaseAdapter {

        Context context;
        private final LayoutInflater inflater;
        List<File> files;

        /**
         * constructor, initialize all variables
         * @param ctx the activity context
         */
        FileListAdapter(Context ctx) {
            context = ctx;
            inflater = LayoutInflater.from(ctx);
            files = new ArrayList<File>();
        }

        /**
         * Replaces the contents in place and redraws the list.
         */
        public void setFiles(List<File> newFiles) {
            files.clear();
            files.addAll(newFiles);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        class FileItemViewHolder {
            TextView nameView, messageView;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final File file = files.get(position);
            FileItemViewHolder holder;
            // Reuses a recycled row and its holder, so findViewById runs only when a row is first
            // inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.location_selection_list_item, parent, false);
                holder = new FileItemViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.nameTextView);
                holder.messageView = (TextView) convertView.findViewById(R.id.msgTextView);
                convertView.setTag(holder);
            } else {
                holder = (FileItemViewHolder) convertView.getTag();
            }
            holder.nameView.setText(file.getName());
            final TextView messageView = holder.messageView;
            // Date and subfolder count are set in a later main-thread message, after the row is
            // returned; counting lists the folder with directoryFilter, so only visible subfolders
            // count, and 0 is shown when listing fails.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int subdirs = 0;
                    if (file.isDirectory()) {
                        File [] subfiles = file.listFiles(directoryFilter);
                        if (subfiles != null)
                            subdirs = subfiles.length;
                    }

                    // folder_msg_fmt receives the last-modified date as dd/MM/yyyy and the
                    // subfolder count.
                    messageView.setText(
                            String.format(
                                    context.getResources().getString(R.string.folder_msg_fmt),
                                    DateFormat.format("dd/MM/yyyy", file.lastModified()),
                                    subdirs)
                    );
                }
            });
            // Tapping a row opens that folder, which also makes it the selected path.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadFolder(file.getPath());
                }
            });
            return convertView;
        }
    }
}
