/*
 * Loads ad-block rule archives for each registered rule type and hands them to a DownloadCallback.
 * A looper thread started in the constructor creates the handler, and every check and download
 * runs as a message on that one thread. Message 1 passes the bundled asset archive to the callback
 * when the cached local version is older than the app's or the rule file is missing. Message 2,
 * posted per rule type by download, either reuses the stored file or fetches a new one over HTTP.
 * A rule version is saved to the "adblock" preferences only when the callback returns true, so
 * setCallback must be called before any message runs.
 */
package kk.cc.antivirus.privatebrowsing.adblocker.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.copper.security.util.Singleton;
import com.extreme.privacy.fast.xpdownloader.R;
import com.galvano.browser.CloudConfig;
import com.galvano.browser.KApplication;
import com.galvano.utils.log.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kk.cc.antivirus.common.utils.CloseUtils;
import kk.cc.antivirus.privatebrowsing.adblocker.AdblockRules;
import kk.cc.antivirus.privatebrowsing.adblocker.AdblockRules.RuleType;

public final class AdblockFileDownloader {
    private static final String TAG = AdblockFileDownloader.class.getSimpleName();
    /**
     * Connect and read timeout in milliseconds, so a stalled transfer does not block the download
     * thread.
     */
    static int connectTimeout = 5000;
    /**
     * Assigned on the download thread inside DownloadThread.run, so it stays null for a short time
     * after construction and requestUpdate does nothing until then.
     */
    public Handler handler;
    DownloadCallback callback;
    private static int unsetVersion = -1;
    private static int reserved = 0;
    private static int firstVersion = 1;
    /**
     * Set by markReady once the handler exists; download waits on it before posting to the
     * handler.
     */
    private boolean ready = false;
    /**
     * Registration order, with duplicates dropped by addRule; download posts one message per entry
     * in this order.
     */
    private List<RuleType> ruleTypes = new ArrayList<RuleType>();
    /**
     * In-memory cache in front of the SharedPreferences copy, kept in step by setRuleVersion.
     */
    private HashMap<RuleType, Integer> ruleVersions = new HashMap<RuleType, Integer>();
    private boolean downloading = false;
    private final Context context;
    private DownloadThread thread = null;
    private static Singleton<AdblockFileDownloader> instance
            = new Singleton<AdblockFileDownloader>() {
        @Override
        protected AdblockFileDownloader create() {
            return createInstance();
        }

        protected AdblockFileDownloader createInstance() {
            return new AdblockFileDownloader();
        }
    };

    public static AdblockFileDownloader getInstance() {
        return instance.get();
    }

    public AdblockFileDownloader() {
        this.context = KApplication.getInstance().getApplicationContext();
        // The thread creates the handler and then signals readiness, so this instance can be used
        // at once but messages can only be posted after markReady.
        thread = new DownloadThread();
        thread.start();
    }

    public void requestUpdate() {
        // The flag is set only after a message is sent, so a call made while the handler is still
        // null leaves it false.
        if (downloading || handler == null) return;
        handler.sendEmptyMessage(1);
        downloading = true;
    }

    void checkLocalRule() {
        updateLocalRule();
    }

    private void updateLocalRule() {
        if (ruleTypes.contains(RuleType.TYPE_LOCAL)) {
            String version = KApplication.getInstance().getAppContext().getString(R.string.adblock_local_rule_version);
            // An absent or unparsable version string leaves 0, so with a cached version of 0 the
            // asset is loaded only when the rule file is missing.
            int localVersion = 0;
            if (version != null) {
                try {
                    localVersion = Integer.parseInt(version);
                } catch (Exception e) {
                   //ignore
                }
            }

            int cacheVersion = getRuleVersion(RuleType.TYPE_LOCAL);
            String filePath = getRuleFilePath(RuleType.TYPE_LOCAL);
            File file = new File(filePath);
            // Example: cached 2 and app version 3 reloads the asset; cached 3 and the file present
            // skips it. After deleteRuleFile the cached version is 0 and the file is gone, so the
            // asset is loaded again.
            if (cacheVersion < localVersion || file.exists() == false) {
                DebugLog.info(TAG, "Need update local rule file from asset");
                Context context = KApplication.getInstance().getAppContext();
                InputStream inputStream = null;
                try {
                    inputStream = context.getAssets().open("adblocklist.zip");
                    // The asset stream goes straight to the callback, which decides whether it was
                    // accepted; the version is stored only on a true result.
                    boolean state = callback.onDownloadSuccess(RuleType.TYPE_LOCAL, true, inputStream);
                    if (state) {
                        setRuleVersion(RuleType.TYPE_LOCAL, localVersion);
                    }
                    inputStream.close();
                } catch (Exception e) {
                    onDownloadError(RuleType.TYPE_LOCAL, 4);
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public void addRule(RuleType ruleType) {
        if (ruleTypes.contains(ruleType) == false) {
            ruleTypes.add(ruleType);
        }
    }

    private void markReady() {
        synchronized (this) {
            ready = true;
            // Wakes any thread blocked in awaitReady under the same monitor.
            notifyAll();
        }
    }

    private void awaitReady() {
        synchronized (this) {
            // Checked under the lock, so a notifyAll that happened earlier is not missed.
            if (ready)
                return;
            try {
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteRuleFile(RuleType ruleType) {
        synchronized (this) {
            DebugLog.info(TAG, "deleteRuleFile");
            // Resetting the version to 0 makes the next local check treat the rule as out of date.
            setRuleVersion(ruleType, 0);
            File file = new File(getRuleFilePath(ruleType));
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public interface DownloadCallback {
        boolean onDownloadSuccess(RuleType ruleType, boolean updated, InputStream inputStream);

        void onDownloadError(RuleType ruleType, int errorCode);
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public int getRuleVersion(RuleType ruleType) {
        // Memory first, then SharedPreferences, defaulting to 0 for a rule never stored.
        Integer version = ruleVersions.get(ruleType);
        if (version != null) {
            return version;
        }
        SharedPreferences pre = context.getSharedPreferences("adblock", Context.MODE_PRIVATE);
        return pre.getInt("adblock_rule_version_" + AdblockRules.getRuleName(ruleType), 0);
    }

    public void setRuleVersion(RuleType ruleType, int version) {
        DebugLog.info(TAG, "set version " + version + " for rule:" + AdblockRules.getRuleName(ruleType));
        ruleVersions.put(ruleType, version);
        // commit writes synchronously, so the version is on disk before this returns.
        KApplication.getInstance().getApplicationContext()
                .getSharedPreferences("adblock", Context.MODE_PRIVATE)
                .edit()
                .putInt("adblock_rule_version_" + AdblockRules.getRuleName(ruleType), version)
                .commit();
    }

    private String getRuleFilePath(RuleType ruleType) {
        // Example: for the name "local" this gives filesDir + "/adblock_rule_local.zip.download".
        // fetchRule writes to this path and onDownloadSuccess reads from it.
        return context.getFilesDir() + "/adblock_rule_" + AdblockRules.getRuleName(ruleType) + ".zip" + ".download";
    }

    private void onDownloadSuccess(RuleType ruleType, boolean updated, DownloadInfo info) {
        DebugLog.info(TAG, "onSuccess updated:" + updated);
        InputStream is = null;
        try {
            File file = new File(getRuleFilePath(ruleType));
            is = new FileInputStream(file);
            boolean state = callback.onDownloadSuccess(ruleType, updated, is);
            // A false result leaves the old version, so the same rule is offered again on the next
            // check.
            if (state) {
                setRuleVersion(ruleType, info.getVersion());
            }
            is.close();
        } catch (Exception e) {
            try {
                is.close();
            } catch (Exception e1) {
                DebugLog.error(TAG, "Error" + e1);
            }
            e.printStackTrace();
            // A missing or unreadable file is reported as error code 4 through the callback.
            callback.onDownloadError(ruleType, 4);
        }
    }

    private void onDownloadError(RuleType ruleType, int errorCode) {
        DebugLog.error(TAG, "onError errorCode:" + errorCode);
        callback.onDownloadError(ruleType, errorCode);
    }

    public void download() {
        DebugLog.info(TAG, "download");
        // Blocks the caller until the download thread has created the handler, so handler is not
        // null in the loop below.
        awaitReady();
        for (int i = 0; i < ruleTypes.size(); i++) {
            RuleType type = ruleTypes.get(i);
            // The rule type travels as its ordinal in arg1 and is turned back into the enum by the
            // handler.
            handler.obtainMessage(2, type.ordinal(), 0).sendToTarget();
        }
    }

    private void handleDownload(RuleType ruleType) {
        DebugLog.info(TAG, "handleDownload rule:" + AdblockRules.getRuleName(ruleType));
        int version = CloudConfig.getInstance().getAdblockRuleVersion();
        String url = CloudConfig.getInstance().getAdblockRuleUrl();
        DebugLog.info(TAG, "handleDownload cloud version: " + version);
        DebugLog.info(TAG, "handleDownload cloud url: " + url);
        // The cloud version is always compared with the TYPE_LOCAL version, whatever ruleType is
        // being handled.
        int localVersion = getRuleVersion(RuleType.TYPE_LOCAL);
        DownloadInfo info = new DownloadInfo();
        info.setVersion(version);
        info.setUrl(url);
        // Example: cloud 5 and local 5 skips the network and reports the stored file with updated
        // false, resaving the type's own version. Cloud 6 and local 5 goes on to fetch.
        if (version <= localVersion) {
            info.setVersion(getRuleVersion(ruleType));
            onDownloadSuccess(ruleType, false, info);
            return;
        }
        // A blank URL is reported as error code 3 without opening a connection.
        if (url.trim().equals("")) {
            onDownloadError(ruleType, 3);
            return;
        }
        fetchRule(ruleType, url, connectTimeout, info);
    }


    private void fetchRule(RuleType ruleType, String url, int timeout, DownloadInfo info) {
        // A null URL or a non-positive timeout is reported as error code 1 before any file is
        // touched.
        if (url == null || timeout <= 0) {
            onDownloadError(ruleType, 1);
            return;
        }
        final String filepath = getRuleFilePath(ruleType);
        HttpURLConnection httpConnection = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            DebugLog.info(TAG, "download file  url:" + url);
            URL urlObject = new URL(url);
            httpConnection = (HttpURLConnection) urlObject.openConnection();
            httpConnection.setConnectTimeout(timeout);
            httpConnection.setReadTimeout(timeout);
            httpConnection.setRequestMethod("GET");
            httpConnection.setRequestProperty("Charset", "utf8");
            httpConnection.setUseCaches(false);
            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(false);
            httpConnection.connect();
            int responseCode = httpConnection.getResponseCode();
            // Any status from 200 to 207 is treated as success; other codes are reported as error
            // 4.
            if (responseCode >= HttpURLConnection.HTTP_OK &&
                    responseCode <= 207) {
                int size = 1024;
                // Overwrites the rule file from its start, so a failed transfer can leave a
                // partial file at this path.
                fos = new FileOutputStream(new File(filepath));
                byte[] buffer = new byte[size];
                int length;
                is = httpConnection.getInputStream();
                // read returns -1 at end of stream; a zero-length read just loops again.
                while ((length = is.read(buffer)) >= 0) {
                    if (length > 0) {
                        fos.write(buffer, 0, length);
                    }
                }
                try {
                    // Both streams are closed before onDownloadSuccess so it reads a fully flushed
                    // file.
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onDownloadSuccess(ruleType, true, info);
            } else {
                onDownloadError(ruleType, 4);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onDownloadError(ruleType, 4);
        } finally {
            // Runs after the explicit closes as well, so these repeat the close quietly on the
            // success path.
            CloseUtils.closeQuietly(fos);
            CloseUtils.closeQuietly(is);
            try {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            } catch (Exception ignored) {
            }
        }
    }

    class DownloadThread extends Thread {

        @Override
        public void run() {
            // Prepares a looper for this thread so the Handler created next is bound to it instead
            // of the caller's thread.
            Looper.prepare();
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            checkLocalRule();
                            break;
                        case 2:
                            handleDownload(RuleType.values()[msg.arg1]);
                            break;
                    }
                }
            };
            // Readiness is signalled only after handler is assigned, which is what awaitReady
            // relies on.
            markReady();
            // Blocks here processing messages one at a time, so local checks and downloads never
            // overlap.
            Looper.loop();
        }
    }
}
