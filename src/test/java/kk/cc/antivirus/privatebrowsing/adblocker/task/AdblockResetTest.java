/*
 * Checks three ways rule files are reset. deleteRule sets a type's version to 0 and removes its
 * partial download; a load with the stored mcc value "310" deletes the mcc rule file and sets that
 * value to ""; and a base file that is not a zip makes the TYPE_FULL load fail and removes the
 * base and local files. Each step waits on the loader thread before checking files and
 * preferences.
 */
package kk.cc.antivirus.privatebrowsing.adblocker.task;

import static kk.cc.antivirus.privatebrowsing.adblocker.task.AdblockTestSupport.filesDir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvano.browser.KApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kk.cc.antivirus.privatebrowsing.adblocker.AdblockRules.RuleType;

@RunWith(RobolectricTestRunner.class)
public class AdblockResetTest {
    @Test
    public void deleteRuleMccChangeAndFailedFullLoadResetTheRuleFiles() throws Exception {
        AdblockTestSupport.waitForBundledRules();
        AdblockFileDownloader downloader = AdblockFileDownloader.getInstance();
        // The ".download" suffix names the partial download that deleteRule must remove.
        File download = filesDir("adblock_rule_base.zip.download");
        AdblockTestSupport.write(download, new byte[]{1});
        // A nonzero version is set first so the reset to 0 can be seen.
        downloader.setRuleVersion(RuleType.TYPE_BASE, 3);
        AdblockFileUpdateTask.getInstance().deleteRule(RuleType.TYPE_BASE);
        assertEquals(0, downloader.getRuleVersion(RuleType.TYPE_BASE));
        assertFalse(download.exists());

        File mcc = filesDir("adblock_rule_mcc.zip");
        AdblockTestSupport.write(mcc, AdblockTestSupport.textRules("||mcconly.example^"));
        SharedPreferences adblock = KApplication.getInstance().getSharedPreferences("adblock", Context.MODE_PRIVATE);
        adblock.edit().putString("adblock_rule_mcc", "310").commit();
        LoadAdFilterTask.getInstance().load(null);
        // Running an empty task on the loader thread waits until the queued load has finished.
        AdblockTestSupport.onLoader(() -> null);
        assertFalse(mcc.exists());
        assertEquals("", adblock.getString("adblock_rule_mcc", null));

        File base = filesDir("adblock_rule_base.zip");
        // Four version bytes followed by text that is no zip, so reading the base file fails.
        AdblockTestSupport.write(base, new byte[]{1, 0, 0, 7, 'n', 'o', 't', ' ', 'z', 'i', 'p'});
        List<String> events = new CopyOnWriteArrayList<>();
        LoadAdFilterTask.getInstance().load(new LoadAdFilterTask.LoadCallback() {
            @Override
            public void onLoadCompleted(RuleType ruleType) {
                events.add("completed " + ruleType);
            }

            @Override
            public void onLoadFailed(RuleType ruleType, String detail) {
                events.add("failed " + ruleType);
            }
        });
        // The test waits twice on the loader thread, then expects a failure event and, as the last
        // event, a completed one.
        AdblockTestSupport.onLoader(() -> null);
        AdblockTestSupport.onLoader(() -> null);
        // The event list is the message, so a failure shows every event seen.
        assertTrue(events.toString(), events.indexOf("failed TYPE_FULL") >= 0);
        assertEquals("completed TYPE_FULL", events.get(events.size() - 1));
        assertFalse(base.exists());
        assertFalse(filesDir("adblock_rule_local.zip").exists());
    }
}
