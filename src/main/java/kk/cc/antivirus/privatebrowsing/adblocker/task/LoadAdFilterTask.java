/*
 * Loads ad-block filter rules from rule files in the app's files directory into per-type filter
 * matchers and URL indexes, on a dedicated looper thread. The constructor starts LoaderThread,
 * which creates workHandler and then signals readiness; load and writeRuleFile wait for that
 * signal before posting LOAD_TYPE, RESET_RULE_FILES or REQUEST_UPDATE messages, which the worker
 * then handles one at a time in posting order. Downloaded rule files arrive through
 * downloadCallback, are written through a temporary file and trigger a reload of the current rule
 * type. loadedVersions records the header version of loaded files per type, so a reload skips
 * files whose versions are unchanged.
 */
package kk.cc.antivirus.privatebrowsing.adblocker.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.copper.security.util.Singleton;
import com.copper.security.util.Validate;
import com.galvano.browser.KApplication;
import com.galvano.utils.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kk.cc.antivirus.common.utils.CloseUtils;
import kk.cc.antivirus.privatebrowsing.adblocker.AdblockRules;
import kk.cc.antivirus.privatebrowsing.adblocker.filter.BinaryRuleReader;
import kk.cc.antivirus.privatebrowsing.adblocker.filter.BlockFilter;
import kk.cc.antivirus.privatebrowsing.adblocker.filter.ExceptionFilter;
import kk.cc.antivirus.privatebrowsing.adblocker.filter.Filter;
import kk.cc.antivirus.privatebrowsing.adblocker.filter.FilterParser;
import kk.cc.antivirus.privatebrowsing.adblocker.index.UrlFilterIndex;
import app.guard.antivirus.privatebrowsing.adblocker.matcher.FilterMatcher;

public final class LoadAdFilterTask {
    /**
     * Results of one load request; dispatchLoad passes an inner implementation to the worker, and
     * load stores the caller's outer one.
     */
    public interface LoadCallback {
        void onLoadCompleted(AdblockRules.RuleType ruleType);
        void onLoadFailed(AdblockRules.RuleType ruleType, String detail);
    }

    /**
     * Stays null until LoaderThread has run; awaitReady is what makes posting to it from load and
     * writeRuleFile wait for that.
     */
    public Handler workHandler;
    private Context context;
    private String mccCode;

    /**
     * Guarded by this object's monitor; set once by signalReady and never cleared.
     */
    private boolean ready;
    private LoadCallback callback;
    public static final String[] TEST_FILES = new String[] {"adblock_rule_test.zip"};
    public static final String[] FAKE_FILES = new String[] {""};
    public static final String[] LOCAL_FILES = new String[] {"adblock_rule_local.zip"};
    public static final String[] MCC_FILES = new String[] {"adblock_rule_mcc.zip"};
    public static final String[] BASE_FILES = new String[] {"adblock_rule_base.zip"};
    /**
     * Entries that are still null or empty are skipped by every loop over file names, since
     * TextUtils.isEmpty is true for both.
     */
    public static String[] FULL_FILES = new String[3];

    private HashMap<AdblockRules.RuleType, HashMap<String, String>> loadedVersions = new HashMap<>();

    /**
     * Each instance is built through newInstance, and building one starts a loader thread.
     */
    private static Singleton<LoadAdFilterTask> instanceSingleton = new Singleton<LoadAdFilterTask>() {

        @Override
        protected LoadAdFilterTask create() {
            return newInstance();
        }


        protected LoadAdFilterTask newInstance() {
            return new LoadAdFilterTask();
        }
    };

    public static LoadAdFilterTask getInstance() {
        return instanceSingleton.get();
    }

    AdblockFileDownloader.DownloadCallback downloadCallback = new AdblockFileDownloader.DownloadCallback() {
        /**@return true if successful */
        @Override
        public boolean onDownloadSuccess(AdblockRules.RuleType rule, boolean updated, InputStream inputStream) {
            // Only updated files are written. A file delivered again unchanged is reported as not
            // successful.
            if (updated){
                return writeRuleFile(rule, inputStream);
            } else
                return false;
        }

        @Override
        public void onDownloadError(AdblockRules.RuleType rule, int error) {
        }
    };

    private AdblockFileUpdateTask updateManager;

    /**
     * The code read here is kept for the object's lifetime; it is compared with the saved code in
     * resetMccIfChanged and saved after the MCC file is written.
     */
    public LoadAdFilterTask() {
        context = KApplication.getInstance().getApplicationContext();
        mccCode = AdblockRules.getMccCode(context);

        updateManager = AdblockFileUpdateTask.getInstance();
        updateManager.setCallback(downloadCallback);

        AdblockRules.setFileNames(FULL_FILES);

        new LoaderThread().start();
    }

    /**
     * Returns "" for TYPE_FAKE and for any type without its own file, TYPE_FULL included;
     * writeRuleFile treats "" as a type that takes no download.
     */
    public static String fileNameForType(AdblockRules.RuleType type) {
        if (AdblockRules.RuleType.TYPE_TEST == type) {
            return "adblock_rule_test.zip";
        } else if (AdblockRules.RuleType.TYPE_FAKE == type) {
            return "";
        } else if (AdblockRules.RuleType.TYPE_LOCAL == type) {
            return "adblock_rule_local.zip";
        } else if (AdblockRules.RuleType.TYPE_MCC == type) {
            return "adblock_rule_mcc.zip";
        } else if (AdblockRules.RuleType.TYPE_BASE == type) {
            return "adblock_rule_base.zip";
        } else {
            return "";
        }
    }

    /**
     * Inverse of fileNameForType for its named files; "" maps back to TYPE_FAKE and any other name
     * yields null.
     */
    private AdblockRules.RuleType typeForFileName(String fileName) {
        if ("adblock_rule_test.zip".equals(fileName)) {
            return AdblockRules.RuleType.TYPE_TEST;
        } else if ("".equals(fileName)) {
            return AdblockRules.RuleType.TYPE_FAKE;
        } else if ("adblock_rule_local.zip".equals(fileName)) {
            return AdblockRules.RuleType.TYPE_LOCAL;
        } else if ("adblock_rule_mcc.zip".equals(fileName)) {
            return AdblockRules.RuleType.TYPE_MCC;
        } else if ("adblock_rule_base.zip".equals(fileName)) {
            return AdblockRules.RuleType.TYPE_BASE;
        }
        return null;
    }

    /**
     * Returns the shared arrays themselves, and null for a type that has none.
     */
    private String[] filesForType(AdblockRules.RuleType type) {
        if (AdblockRules.RuleType.TYPE_TEST == type) {
            return TEST_FILES;
        } else if (AdblockRules.RuleType.TYPE_FAKE == type) {
            return FAKE_FILES;
        } else if (AdblockRules.RuleType.TYPE_LOCAL == type) {
            return LOCAL_FILES;
        } else if (AdblockRules.RuleType.TYPE_MCC == type) {
            return MCC_FILES;
        } else if (AdblockRules.RuleType.TYPE_BASE == type) {
            return BASE_FILES;
        } else if (AdblockRules.RuleType.TYPE_FULL == type) {
            return FULL_FILES;
        }
        return null;
    }

    /**
     * Replaces the rule's whole inner map, so afterwards the type holds the version of this one
     * file only.
     */
    private void putVersion(AdblockRules.RuleType rule, String fileName, String version) {
        HashMap<String, String> versions = new HashMap<>();
        versions.put(fileName, version);
        loadedVersions.put(rule, versions);
    }

    private String getVersion(AdblockRules.RuleType rule, String fileName) {
        HashMap<String, String> versions = loadedVersions.get(rule);
        if (versions == null) return  null;
        return versions.get(fileName);
    }

    /**
     * Empties both the block-filter set and the exception index for the type, and forgets its
     * versions so the next loadRuleFiles finds every present file changed.
     */
    private void unloadRules(AdblockRules.RuleType type) {
        FilterMatcher.forType(type).getFilterSet().clear();
        UrlFilterIndex.forType(type).clear();

        loadedVersions.remove(type);
    }

    /**
     * A failure in FilterMatcher.activate is only logged, so the parser and the index are still
     * activated.
     */
    private void applyRules(AdblockRules.RuleType type) {
        FilterParser.activate(type);
        try {
            FilterMatcher.activate(type);
        } catch (Exception e) {
            Logger.warn(TAG, e.toString());
        }
        UrlFilterIndex.activate(type);
    }

    /**
     * notifyAll wakes every thread blocked in awaitReady, whether from load or from writeRuleFile.
     */
    private void signalReady() {
        synchronized(this) {
            ready = true;
            notifyAll();
        }
    }

    /**
     * Returns at once after the first signal; an interrupt while waiting is printed and the method
     * returns without the flag being set.
     */
    private void awaitReady() {
        synchronized(this) {
            if (ready) return;
            try {
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    class LoaderThread extends Thread {
        @Override
        public void run() {
            // prepare must come before the Handler is created, because the no-argument Handler
            // binds to the calling thread's looper.
            Looper.prepare();

            workHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // arg1 carries a RuleType ordinal, turned back into the enum through values().
                    switch (msg.what) {
                        case LOAD_TYPE:
                            LoadCallback callback = (LoadCallback) msg.obj;
                            loadType(callback, AdblockRules.RuleType.values()[msg.arg1]);
                            break;
                        case RESET_RULE_FILES:
                            resetRuleFiles(AdblockRules.RuleType.values()[msg.arg1]);
                            break;
                        // Collects every rule type whose own file name appears among the current
                        // type's files; for example, a current file list holding
                        // "adblock_rule_mcc.zip" adds TYPE_MCC to the updater before it starts.
                        case REQUEST_UPDATE: {
                                AdblockRules.RuleType currentType = AdblockRules.getCurrentType();
                                String[] fileNames = filesForType(currentType);
                                for (int i = 0; i < fileNames.length; i ++) {
                                    String f = fileNames[i];
                                    if (TextUtils.isEmpty(f)) continue;
                                    for (AdblockRules.RuleType r: AdblockRules.RuleType.values()) {
                                        if (f.equals(fileNameForType(r))) updateManager.addRule(r);
                                    }
                                }
                                updateManager.start(getUpdateMode(context));
                            }
                    }
                }
            };

            // Signalled only after workHandler is assigned, so waiters never see it null;
            // Looper.loop then blocks this thread for the rest of its life.
            signalReady();
            Looper.loop();
        }
    }

    /**
     * Only TYPE_LOCAL and TYPE_FULL can be loaded; while the files are read, a fallback type is
     * activated, TYPE_FAKE for local and TYPE_LOCAL for full. The finally block then activates
     * whichever type is current, even if that changed meanwhile, and reports success or failure to
     * the callback.
     */
    private void loadType(LoadCallback callback, AdblockRules.RuleType type) {
        Logger.info(TAG,"handle load type:" + type);
        AdblockRules.RuleType mainType = null;

        if (AdblockRules.RuleType.TYPE_LOCAL == type) {
            mainType = AdblockRules.RuleType.TYPE_FAKE;
        } else if (AdblockRules.RuleType.TYPE_FULL == type) {
            mainType = AdblockRules.RuleType.TYPE_LOCAL;
        } else {
            throw new InvalidParameterException("try to load a invalid rule type");
        }

        boolean success = true;
        try {
            applyRules(mainType);
            loadRuleFiles(type);
        } catch (Exception e) {
            success = false;
            Log.d(TAG, "Load ad filter list fail, exception= ", e);
            Logger.warn(TAG, "Load ad filter list fail, exception= " + e);
        } finally {
            applyRules(AdblockRules.getCurrentType());

            if (callback != null) {
                if (success) callback.onLoadCompleted(type);
                else callback.onLoadFailed(type, "Load ad filter list fail");
            }
        }

        Logger.info(TAG,"handle load end for type:" + type);
    }

    /**
     * A stored code that differs from the one read at construction deletes the MCC rule files on
     * the worker; for example, stored "310" against current "234" posts a reset.
     */
    private void resetMccIfChanged() {
        SharedPreferences sp = context.getSharedPreferences("adblock", Context.MODE_PRIVATE);
        if (!sp.getString(MCC_KEY,"").equals(mccCode)) {
            workHandler.obtainMessage(RESET_RULE_FILES, AdblockRules.RuleType.TYPE_MCC.ordinal(), 0).sendToTarget();
        }
    }

    /**
     * commit writes synchronously, so the stored code is in place before the caller goes on.
     */
    private void saveMccCode(String code) {
        SharedPreferences sp = context.getSharedPreferences("adblock", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(MCC_KEY, code).commit();
    }

    /**
     * One rule per line; block filters go to the type's matcher set, exception filters to its URL
     * index, and any other result of parseLine is dropped. The interrupt flag is checked before
     * each line, and an interruption is rethrown only after the reader is closed.
     */
    private void parseTextRules(AdblockRules.RuleType type, InputStream inputStream) throws IOException, InterruptedException {
        BufferedReader r = null;
        boolean interrupted = false;
        try {
            r = new BufferedReader(new InputStreamReader(inputStream));

            while (!(interrupted = Thread.currentThread().isInterrupted())) {
                String str = r.readLine();
                if (str == null) {
                    break;
                }

                Filter filter = FilterParser.forType(type).parseLine(str);

                if (filter instanceof BlockFilter) {
                    FilterMatcher.forType(type).getFilterSet().add(filter);
                } else if (filter instanceof ExceptionFilter) {
                    UrlFilterIndex.forType(type).add(filter);
                }
            }
        } finally {
            CloseUtils.closeQuietly(r);
        }
        // Report the interruption to the caller
        if (interrupted) {
            throw new InterruptedException();
        }
    }


    /**
     * ZipInputStream.read returns -1 at the end of the current entry, so this copies just that
     * entry into target, replacing its content.
     */
    private void extractZip(File target, ZipInputStream inputStream) throws IOException {
        FileOutputStream out = null;
        byte[] buffer = null;
        long t = System.currentTimeMillis();
        try {
            out = new FileOutputStream(target);
            buffer = new byte[8192];
            int len = 0;
            while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            CloseUtils.closeQuietly(out);
        }
        Logger.info(TAG, "unzip spent: " + (System.currentTimeMillis() - t) + " ms");
    }

    private void decodeBase64File(File sourceFile, File targetFile) throws IOException {
        try (FileInputStream fis = new FileInputStream(sourceFile);
             FileOutputStream fos = new FileOutputStream(targetFile)) {
            byte[] buffer = new byte[1024];
            // The first 16 bytes are copied as they are. The rest is Base64-decoded in chunks of
            // up to 1024 characters, so a full chunk gives 768 bytes and the last one may end in
            // padding.
            int len = fis.read(buffer, 0, 16);
            if (len > 0) {
                fos.write(buffer, 0, len);
            }
            while ((len = fis.read(buffer)) > 0) {
                // Each chunk is decoded on its own with Base64.DEFAULT, so the decoded length per
                // chunk depends only on that chunk.
                byte[] decoded = Base64.decode(buffer, 0, len, Base64.DEFAULT);
                fos.write(decoded, 0, decoded.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a malformed Base64 chunk, reaches the caller as an
            // IOException with the cause attached.
            throw new IOException(e);
        }
    }


    /**
     * The zip entry goes to an encoded cache file, is decoded into a second cache file, and that
     * file is memory-mapped read-only. After the magic and the version, records are parsed until
     * the buffer is empty, and each is sorted into the matcher set or the exception index like a
     * text line.
     */
    private void parseBinaryRules(AdblockRules.RuleType type, InputStream inputStream) throws IOException, InterruptedException {
        boolean interrupted = false;
        FileChannel fc = null;

        try {
            File cacheFile = new File(context.getCacheDir(), "adblock_binary_enc.cache");

            // A stream that is not a ZipInputStream loads nothing and raises no error, so the
            // caller still counts the file as loaded.
            if (inputStream instanceof ZipInputStream) {
                extractZip(cacheFile, (ZipInputStream)inputStream);
            } else {
                Logger.warn(TAG, "not zip file, load fails");
                return;
            }

            File target = new File(context.getCacheDir(), "adblock_binary.cache");
            decodeBase64File(cacheFile, target);

            fc = new FileInputStream(target).getChannel();

            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());

            int magic = BinaryRuleReader.readMagic(bb);
            // A wrong magic value is only logged; no rules are added and no exception is raised.
            if (magic != 0x61646232) {   // "adb2"
                Logger.warn(TAG, "magic error " + magic);
            } else {
                String version = BinaryRuleReader.readVersion(bb);
                Logger.info(TAG, "rule list version " + version);
                while (!(interrupted = Thread.currentThread().isInterrupted()) && bb.remaining() > 0) {
                    Filter filter = FilterParser.forType(type).parseBinary(bb);
                    if (filter instanceof BlockFilter) {
                        FilterMatcher.forType(type).getFilterSet().add(filter);
                    } else if (filter instanceof ExceptionFilter) {
                        UrlFilterIndex.forType(type).add(filter);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        } finally {
            CloseUtils.closeQuietly(fc);
        }

        // Report the interruption to the caller
        if (interrupted) {
            throw new InterruptedException();
        }
    }

    /**
     * Each rule file holds a four-byte version header followed by a zip archive. A first pass
     * decides whether anything changed since the last load; only then is the whole type unloaded
     * and every file parsed again, and each file's version is recorded only after it parses
     * without error.
     */
    private void loadRuleFiles(AdblockRules.RuleType type) throws IOException, InterruptedException {
        Logger.info(TAG,"load rules for type:" + type);
        long startTime = System.currentTimeMillis();
        String[] fileNames = filesForType(type);

        if (fileNames == null) {
            throw new InvalidParameterException("Can't load rules for type:" + type);
        }

        boolean hasChanged = false;

        // check if files has been changed
        for (int i = 0; i < fileNames.length; i ++) {
            final String f = fileNames[i];
            if (TextUtils.isEmpty(f)) continue;

            File file = new File(context.getFilesDir(), f);

            // Special logic for local file
            if ("adblock_rule_local.zip".equals(f) && !file.exists()) {
                Logger.warn(TAG, "local rule file doesn't exist");
                unloadRules(type);
                return;
            }

            if (file.exists() && file.length() > 4) {
                FileInputStream inputStream = null;

                try {
                    inputStream = new FileInputStream(file);
                    byte[] b = new byte[4];
                    boolean complete = inputStream.read(b) == 4;
                    Validate.assertTrue(complete, "header missing");
                    String version = String.format("%d.%d.%d.%d", b[0], b[1], b[2], b[3]);

                    // This file has not yet been loaded, or the version has changed
                    if (null == getVersion(type, f) || !version.equals(getVersion(type, f))) {
                        hasChanged = true;
                        Logger.warn(TAG, "fileName:" + f + " not be loaded or changed, need to load this " + f);
                        break;
                    }
                } catch (Exception e) {
                    if (getVersion(type, f) != null) {
                        hasChanged = true;
                        break;
                    }
                } finally {
                    try {
                        if (inputStream != null)
                            inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (getVersion(type, f) != null) {
                hasChanged = true;
                break;
            }
        }

        if (!hasChanged) {
            Logger.info(TAG,"Files no changes, skip load rule:" + type);
            return;
        }

        // Unloading happens only here, after a change was found, so an unchanged type keeps
        // serving its rules without a reload gap.
        unloadRules(type);

        for (int i = 0; i < fileNames.length; i ++) {
            final String f = fileNames[i];
            if (TextUtils.isEmpty(f)) continue;

            ZipInputStream zis = null;
            FileInputStream inputStream = null;
            ZipInputStream entryStream = null;

            try {
                File file = new File(context.getFilesDir(), f);
                if (file.exists() && file.length() > 4) {
                    Logger.info(TAG, "begin load rule file " + f);
                    inputStream = new FileInputStream(file);
                    byte[] b = new byte[4];
                    boolean complete = inputStream.read(b) == 4;
                    Validate.assertTrue(complete, "header missing");
                    String version = String.format("%d.%d.%d.%d", b[0], b[1], b[2], b[3]);

                    // The stream is already past the four header bytes, so the zip reader starts
                    // at the archive itself.
                    zis = new ZipInputStream(inputStream);
                    ZipEntry ze = zis.getNextEntry();
                    while (ze != null) {
                        if (Logger.DEBUG) {
                            Logger.warn(TAG, ze.getName());
                        }
                        if (!ze.isDirectory()) {
                            // zis itself is the stream of the first non-directory entry; later
                            // entries in the archive are not read.
                            entryStream = zis;
                            break;
                        }

                        ze = zis.getNextEntry();
                    }
                    // The first header byte picks the format: 2 or more gives the binary reader,
                    // and 1 or less the line-based text parser.
                    if (b[0] > 1) {
                        parseBinaryRules(type, entryStream);
                    } else {
                        parseTextRules(type, entryStream);
                    }

                    Logger.info(TAG, "end load rule file " + f);
                    putVersion(type, f, version);
                } else {
                    Logger.warn(TAG, "Missing adblock file: " + file.getName());
                    continue;
                }
            } finally {
                CloseUtils.closeQuietly(zis);
                CloseUtils.closeQuietly(inputStream);
            }
        }
        Logger.info(TAG, "Load rule" + type + " spent: " + (System.currentTimeMillis()-startTime) + " ms");
    }

    /**
     * Deletes each of the type's files and removes their rules from the updater; deleting the MCC
     * file also clears the saved code, which only writeRuleFile sets again after a new MCC file is
     * written.
     */
    private void resetRuleFiles(AdblockRules.RuleType type) {
        Logger.info(TAG,"resetRuleFiles " + type);
        String[] fileNames = filesForType(type);

        for (int i = 0; i < fileNames.length; i ++) {
            final String f = fileNames[i];
            if (TextUtils.isEmpty(f)) continue;

            File file = new File(context.getFilesDir(), f);
            if (f.equals("adblock_rule_mcc.zip")) {
                saveMccCode("");
            }

            if (file.exists()) {
                file.delete();
            }

            AdblockRules.RuleType fileType = typeForFileName(f);

            if (type != null) {
                updateManager.deleteRule(fileType);
            }
        }
    }

    /**
     * The inner callback runs on the worker and passes results on to the outer callback only if
     * the type is still current when loading ends, since the current type may change while the
     * message is queued.
     */
    private void dispatchLoad(AdblockRules.RuleType type) {
        Logger.info(TAG,"load rule:" + type);
        workHandler.obtainMessage(LOAD_TYPE, type.ordinal(), 0, new LoadCallback() {
            @Override
            public void onLoadCompleted(AdblockRules.RuleType type) {
                Logger.info(TAG,"load filter completed for type:" + type);
                if (callback != null && AdblockRules.getCurrentType() == type) callback.onLoadCompleted(type);
            }

            @Override
            public void onLoadFailed(AdblockRules.RuleType type, String detail) {
                Logger.warn(TAG,"load filter error for type:" + type + " will use local rule");

                // A failed full load deletes its files and queues another load, which runs after
                // the current message finishes.
                if (AdblockRules.RuleType.TYPE_FULL == type) {
                    recoverFromFailure(type);
                } else if (AdblockRules.RuleType.TYPE_LOCAL == type) {
                    Logger.warn(TAG,"Fatal error, local rule would not fail to load");
                } else {
                    Logger.warn(TAG,"rule:" + type + " not allow to load");
                }
                if (callback != null && AdblockRules.getCurrentType() == type) callback.onLoadFailed(type, detail);
            }
        }).sendToTarget();
    }

    /**
     * Deleting first means the queued retry finds none of the deleted files and, after
     * unloadRules, no versions recorded for them.
     */
    private void recoverFromFailure(AdblockRules.RuleType type) {
        resetRuleFiles(type);
        unloadRules(type);
        dispatchLoad(type);
    }

    private void requestUpdate() {
        Logger.info(TAG,"startUpdate");
        workHandler.sendEmptyMessage(REQUEST_UPDATE);
    }

    /**
     * The download is copied to a ".tmp" file and then renamed over the rule file under this
     * object's monitor, so two writes cannot interleave. The current type is reloaded afterwards
     * even if the write failed, and the result tells the downloader whether the file was stored.
     */
    private boolean writeRuleFile(AdblockRules.RuleType type, InputStream inputStream) {
        Logger.info(TAG,"updateRuleFile for rule:" + type);
        String fileName = fileNameForType(type);
        // Types without their own file take no download; returning true reports this as handled.
        if (fileName.isEmpty()) {
            Logger.warn(TAG,"RuleType:" + type + " not allow to update rule file");
            return true;
        }

        // Waiting is needed because dispatchLoad below posts to workHandler, which exists only
        // after the loader thread signals.
        awaitReady();

        boolean writeOK;
        synchronized(this) {
            Logger.info(TAG,"Inner updateRuleFile for rule:" + type);
            writeOK = false;

            try (FileOutputStream outputStream = context.openFileOutput(fileName + ".tmp", Context.MODE_PRIVATE)) {
                byte[] buf = new byte[1024];

                int offset = 0;
                while((offset = inputStream.read(buf)) > 0) {
                    outputStream.write(buf, 0, offset);
                }
                outputStream.close();
                // Only a complete copy replaces the rule file, so a failed write keeps the old one.
                Validate.assertTrue(new File(context.getFilesDir(), fileName + ".tmp").renameTo(new File(context.getFilesDir(), fileName)), "rename failed");

                // The MCC code is saved only after its file is in place, so resetMccIfChanged
                // compares against a file that was actually written.
                if (fileName.equals("adblock_rule_mcc.zip")) {
                    saveMccCode(mccCode);
                }

                writeOK = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        dispatchLoad(AdblockRules.getCurrentType());

        return writeOK;
    }

    /**
     * The mode depends only on whether the local rule file is present in the files directory.
     */
    public static AdblockFileUpdateTask.UpdateMode getUpdateMode(Context context)
    {
        File f = new File(context.getFilesDir(), "adblock_rule_local.zip");
        if (f.exists()) { // Local file exists, normal mode
            return AdblockFileUpdateTask.UpdateMode.UPDATE_MODE_NORMAL;
        } else
            return AdblockFileUpdateTask.UpdateMode.UPDATE_MODE_EMERGECY;
    }

    /**
     * Messages are handled in posting order, so a pending MCC reset runs first, then the update
     * request, then the load of the type current at this moment.
     */
    public void load(LoadCallback callback) {
        Logger.info(TAG,"start");
        this.callback = callback;

        awaitReady();

        resetMccIfChanged();

        AdblockRules.RuleType currentType = AdblockRules.getCurrentType();

        requestUpdate();
        dispatchLoad(currentType);
    }

    /**
     * Log tag shared by all messages from this class.
     */
    private static final String TAG = "LoadAdFilterTask";

    /**
     * Preference key, in the "adblock" preferences, for the code saved with the last MCC rule
     * file.
     */
    private static final String MCC_KEY = "adblock_rule_mcc";

    /**
     * Message codes for workHandler, dispatched in LoaderThread.
     */
    private static final int LOAD_TYPE = 1;
    private static final int RESET_RULE_FILES = 2;
    private static final int REQUEST_UPDATE = 3;
}
