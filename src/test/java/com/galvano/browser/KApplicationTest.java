/*
 * Checks under Robolectric that the manifest's application class is KApplication, that its static
 * instance is the running application, and that start-up writes adblock_rule_local.zip into the
 * app's files directory.
 */
package com.galvano.browser;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class KApplicationTest {
    @Test
    public void startsAsTheManifestsApplicationAndWritesTheBundledRules() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof KApplication);
        assertSame(app, KApplication.getInstance());
        Context context = KApplication.getInstance().getAppContext();
        File local = new File(context.getFilesDir(), "adblock_rule_local.zip");
        // The test polls every 50 ms for up to 10 seconds, so a file that is written after
        // start-up returns still counts.
        long end = System.currentTimeMillis() + 10000;
        while (!local.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(local.exists());
    }
}
