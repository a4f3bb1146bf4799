/*
 * Checks the first load at app start: the bundled rules are written out as the local rule file,
 * their block and exception rules match, and an ordinary page URL matches nothing. It also checks
 * that the callback reports TYPE_FULL as completed.
 */
package kk.cc.antivirus.privatebrowsing.adblocker.task;

import static kk.cc.antivirus.privatebrowsing.adblocker.task.AdblockTestSupport.block;
import static kk.cc.antivirus.privatebrowsing.adblocker.task.AdblockTestSupport.exception;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvano.browser.TestWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kk.cc.antivirus.privatebrowsing.adblocker.AdblockRules.RuleType;

@RunWith(RobolectricTestRunner.class)
public class LoadAdFilterTaskTest {
    @Test
    public void theAppStartLoadsTheBundledRules() throws Exception {
        // A thread-safe list, since the callback may run off the test thread.
        List<RuleType> completed = new CopyOnWriteArrayList<>();
        LoadAdFilterTask.getInstance().load(new LoadAdFilterTask.LoadCallback() {
            @Override
            public void onLoadCompleted(RuleType ruleType) {
                completed.add(ruleType);
            }

            @Override
            public void onLoadFailed(RuleType ruleType, String detail) {
            }
        });
        AdblockTestSupport.waitForBundledRules();
        assertTrue(AdblockTestSupport.filesDir("adblock_rule_local.zip").exists());
        assertEquals("||doubleclick.net^", block("http://ad.doubleclick.net/ad.js").getRule());
        // getRule returns the whole rule text, options included.
        assertEquals("||adnxs.com^$script,image", block("http://ib.adnxs.com/ut.js").getRule());
        assertNull(block("http://news.com/story.html"));
        assertEquals("@@||doubleclick.net/allowed/*", exception("http://doubleclick.net/allowed/x.js").getRule());
        // The completion report can come after the rules already match, so the test waits for it.
        TestWait.until(() -> completed.contains(RuleType.TYPE_FULL));
    }
}
