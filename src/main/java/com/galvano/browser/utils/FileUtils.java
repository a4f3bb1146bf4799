/*
 * Classifies file names by their lower-cased extension and opens files in another app through an
 * ACTION_VIEW intent. getFileType and getMimeType both rely on extension, which yields the text
 * after the last dot, or an empty string. openFile takes its MIME type from getMimeType and
 * reports success as 0.
 */
package com.galvano.browser.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FileUtils {
    /**
     * The lists are matched against lower-cased extensions, so their entries must stay lower case.
     */
    private static final List<String> PIC = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "avi", "mov", "webm", "flv", "wmv", "m4v");
    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "aac", "ogg", "m4a", "flac", "amr", "wma");
    private static final List<String> ZIP = Arrays.asList("zip", "rar", "7z", "tar", "gz");
    private static final List<String> DOC = Arrays.asList("txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx");

    /**
     * @return "pic", "video", "audio", "apk", "zip", "doc" or "other", by the name's extension
     */
    public static String getFileType(String fileName) {
        // A null name or one without a dot gives an empty extension, which matches no list and
        // falls through to "other".
        String ext = extension(fileName);
        if (PIC.contains(ext)) return "pic";
        if (VIDEO.contains(ext)) return "video";
        if (AUDIO.contains(ext)) return "audio";
        if (ext.equals("apk")) return "apk";
        if (ZIP.contains(ext)) return "zip";
        if (DOC.contains(ext)) return "doc";
        return "other";
    }

    private static String extension(String fileName) {
        // Taking the last dot makes archive.tar.gz give gz, so it counts as "zip".
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        // A trailing dot leaves an empty extension, the same as no dot.
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static String getMimeType(String fileName) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(fileName));
        return mime != null ? mime : "*/*";
    }

    /**
     * Opens the file with another app.
     *
     * @return 0 when an app took the file, else non-zero
     */
    public static int openFile(Context context, File file, int source) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), getMimeType(file.getName()));
        // NEW_TASK lets a context that is not an activity start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When no installed app handles the intent, this returns 1 without trying to start it.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return 1;
        }
        try {
            context.startActivity(intent);
            return 0;
        } catch (ActivityNotFoundException e) {
            return 1;
        }
    }
}
