/*
 * Checks that binary rule files written as base and mcc fill both the block set and the exception
 * set on reload, alongside the bundled rules. It then rewrites the mcc file with a wrong magic and
 * expects the mcc rules to disappear while the base rules stay.
 */
package kk.cc.antivirus.privatebrowsing.adblocker.task;

import static kk.cc.antivirus.privatebrowsing.adblocker.task.AdblockTestSupport.block;
import static kk.cc.antivirus.privatebrowsing.adblocker.task.AdblockTestSupport.exception;
import static kk.cc.antivirus.privatebrowsing.adblocker.task.AdblockTestSupport.filesDir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.galvano.browser.TestWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BinaryRuleLoadTest {
    @Test
    public void binaryRuleFilesFillTheMatchersAndAWrongMagicLoadsNothing() throws Exception {
        AdblockTestSupport.waitForBundledRules();
        // 300 records make the data far longer than 12 bytes, so no zeros are added; finding
        // filler299 shows the last record was read.
        String[] many = new String[300];
        for (int i = 0; i < many.length; i++) {
            many[i] = "||filler" + i + ".example^";
        }
        AdblockTestSupport.write(filesDir("adblock_rule_base.zip"), AdblockTestSupport.binaryRules(1, "adb2", many));
        AdblockTestSupport.write(filesDir("adblock_rule_mcc.zip"), AdblockTestSupport.binaryRules(1, "adb2",
                "||binaryonly.example^", "@@||binaryonly.example/ok^"));
        LoadAdFilterTask.getInstance().load(null);
        TestWait.until(() -> block("http://binaryonly.example/a.js") != null);
        assertEquals("||filler299.example^", block("http://filler299.example/x").getRule());
        assertNotNull(exception("http://binaryonly.example/ok"));
        assertNotNull(block("http://ad.doubleclick.net/ad.js"));

        AdblockTestSupport.write(filesDir("adblock_rule_mcc.zip"), AdblockTestSupport.binaryRules(2, "xxxx",
                "||wrongmagic.example^"));
        LoadAdFilterTask.getInstance().load(null);
        // Waiting until the old mcc rule stops matching shows the reload has run.
        TestWait.until(() -> block("http://binaryonly.example/a.js") == null);
        assertNull(block("http://wrongmagic.example/a.js"));
        // The base file was not rewritten, so its rules still load.
        assertNotNull(block("http://filler0.example/x"));
    }
}
