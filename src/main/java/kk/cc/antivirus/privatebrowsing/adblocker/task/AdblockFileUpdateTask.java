/*
 * Decides when ad-block rules should be refreshed and drives the shared AdblockFileDownloader.
 * start records the mode, queues the local rule check, then calls checkUpdate, which triggers a
 * full download only when enough seconds have passed since the time stored under
 * "update_last_time" in the "adblock" preferences. The interval is picked by connection type and
 * mode, and there is no update without a network.
 */
package kk.cc.antivirus.privatebrowsing.adblocker.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.copper.security.util.NetworkUtil;
import com.copper.security.util.Singleton;
import com.galvano.browser.KApplication;
import com.galvano.utils.log.DebugLog;

import kk.cc.antivirus.privatebrowsing.adblocker.AdblockRules.RuleType;

public class AdblockFileUpdateTask {
    private static Singleton<AdblockFileUpdateTask> instance
            = new Singleton<AdblockFileUpdateTask>() {
        @Override
        protected AdblockFileUpdateTask create() {
            return createInstance();
        }

        protected AdblockFileUpdateTask createInstance() {
            return new AdblockFileUpdateTask();
        }
    };

    public static AdblockFileUpdateTask getInstance() {
        return instance.get();
    }
    private UpdateMode updateMode;
    AdblockFileDownloader downloader;
    Context context;

    public enum UpdateMode {
        UPDATE_MODE_EMERGECY,
        UPDATE_MODE_NORMAL,
    }

    /**
     * Intervals in seconds, indexed by UpdateMode ordinal: index 0 for UPDATE_MODE_EMERGECY, index
     * 1 for UPDATE_MODE_NORMAL.
     */
    static private final long[] wifiIntervals = {0, 0};
    static private final long[] networkIntervals = {0, 0};

    public AdblockFileUpdateTask() {
        updateMode = UpdateMode.UPDATE_MODE_NORMAL;
        downloader = AdblockFileDownloader.getInstance();
        context = KApplication.getInstance().getApplicationContext();
        SharedPreferences pre = context.getSharedPreferences("adblock", Context.MODE_PRIVATE);
        Long lastUpdateTime = pre.getLong("update_last_time", -1);
        // On first run no time is stored, so the current time is saved and later intervals count
        // from creation.
        if (lastUpdateTime == -1) {
            saveLastUpdateTime();
        }
    }

    public void addRule(RuleType ruleType) {
        downloader.addRule(ruleType);
    }

    private void saveLastUpdateTime() {
        Long now = System.currentTimeMillis();
        context.getSharedPreferences("adblock", Context.MODE_PRIVATE)
                .edit()
                .putLong("update_last_time", now)
                .commit();
    }

    private long getLastUpdateTime() {
        SharedPreferences pre = context.getSharedPreferences("adblock", Context.MODE_PRIVATE);
        return pre.getLong("update_last_time", 0);
    }

    /**
     * update check time
     * now time - last check time >= update interval( by wifi status)
     */
    private boolean shouldUpdate(UpdateMode mode) {
        long now = System.currentTimeMillis();
        long lastTime = getLastUpdateTime();
        // Example: a last update 90,500 ms ago gives 90 seconds, compared against the interval for
        // this mode.
        long interval = (now - lastTime) / 1000;
        if (NetworkUtil.IsWifiNetworkAvailable(context)) {
            if (interval >= wifiIntervals[mode.ordinal()]) {
                return true;
            }
        } else if (NetworkUtil.IsNetworkAvailable(context)) {
            if (interval >= networkIntervals[mode.ordinal()]) {
                return true;
            }
        }
        return false;
    }

    /**
     * check rule update
     */
    public void checkUpdate(UpdateMode mode) {
        DebugLog.info("AdblockFileUpdateTask", "check update mode:" + mode);
        // Holding the lock keeps two callers from both downloading before the new timestamp is
        // saved.
        synchronized (this) {
            if (shouldUpdate(mode)) {
                downloader.download();
                // Saved once download has posted its messages, not when the transfers finish.
                saveLastUpdateTime();
            }
        }
    }

    /**
     * start update
     */
    public void start(UpdateMode mode) {
        DebugLog.info("AdblockFileUpdateTask", "start mode:" + mode);
        updateMode = mode;
        // When the handler already exists, this local check message is queued ahead of the
        // download messages on the same looper.
        downloader.requestUpdate();
        checkUpdate(updateMode);
    }

    /**
     * reg update cb
     */
    public void setCallback(AdblockFileDownloader.DownloadCallback callback) {
        downloader.setCallback(callback);
    }

    public void deleteRule(RuleType ruleType) {
        DebugLog.info("AdblockFileUpdateTask" , "deleteRuleFile");
        downloader.deleteRuleFile(ruleType);
    }
}
