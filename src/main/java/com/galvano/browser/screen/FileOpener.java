package com.galvano.browser.screen;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galvano.browser.KApplication;
import com.galvano.browser.utils.FileUtils;

import java.io.File;

public class FileOpener {
    /**
     * @param mode 1 views the file with another app, 2 shares it
     */
    public static void open(String path, int mode) {
        Context context = KApplication.getInstance();
        Uri uri = Uri.fromFile(new File(path));
        Intent intent;
        if (mode == 2) {
            intent = new Intent(Intent.ACTION_SEND).setType(FileUtils.getMimeType(path)).putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, FileUtils.getMimeType(path));
        }
        // Required because the context is the application, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // If no app can handle the intent, nothing happens and the caller gets no signal.
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
