/*
 * Checks that a cloud config with a newer rule version and a URL makes the update task download
 * the rule file from a local HTTP server, record it as TYPE_LOCAL version 5 and load it into the
 * matcher. It then feeds a download that breaks partway straight to the loader's callback and
 * checks that the rules loaded before stay in place. The server is started before each test on a
 * free port and stopped after it.
 */
package kk.cc.antivirus.privatebrowsing.adblocker.task;

import static kk.cc.antivirus.privatebrowsing.adblocker.task.AdblockTestSupport.block;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.galvano.browser.KApplication;
import com.galvano.browser.TestWait;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.InetSocketAddress;

import kk.cc.antivirus.privatebrowsing.adblocker.AdblockRules.RuleType;

@RunWith(RobolectricTestRunner.class)
public class AdblockCloudUpdateTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        byte[] rules = AdblockTestSupport.textRules("||cloudonly.example^");
        // Port 0 picks a free port; the test reads it back to build the rule URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rules.zip", exchange -> {
            // The content length is the exact body size, so the client reads the whole zip.
            exchange.sendResponseHeaders(200, rules.length);
            exchange.getResponseBody().write(rules);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void aNewerCloudRuleFileIsDownloadedWrittenAndLoaded() throws Exception {
        AdblockTestSupport.waitForBundledRules();
        KApplication.getInstance().getSharedPreferences("cloud_config", Context.MODE_PRIVATE).edit()
                .putInt("adblock_rule_version", 5)
                .putString("adblock_rule_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/rules.zip")
                .commit();
        AdblockFileUpdateTask.getInstance().start(AdblockFileUpdateTask.UpdateMode.UPDATE_MODE_NORMAL);
        TestWait.until(() -> block("http://cloudonly.example/a.js") != null);
        // The bundled doubleclick rule stops matching, so the downloaded file takes the place of
        // the earlier rules rather than adding to them.
        assertNull(block("http://ad.doubleclick.net/ad.js"));
        // Waits for the download thread to finish before the stored version is read.
        AdblockTestSupport.drainDownloads();
        assertEquals(5, AdblockFileDownloader.getInstance().getRuleVersion(RuleType.TYPE_LOCAL));

        // Ten valid bytes of a rule file, then a read that throws, as a cut connection would.
        InputStream broken = new SequenceInputStream(new ByteArrayInputStream(AdblockTestSupport.ruleFile(new byte[]{1, 0, 0, 3}, "||other.example^".getBytes()), 0, 10),
                new InputStream() {
                    @Override
                    public int read() throws IOException {
                        throw new IOException("connection reset");
                    }
                });
        // The failed read makes the callback return false, and the cloud rule loaded earlier still
        // matches.
        assertFalse(LoadAdFilterTask.getInstance().downloadCallback.onDownloadSuccess(RuleType.TYPE_LOCAL, true, broken));
        assertNotNull(block("http://cloudonly.example/a.js"));
    }
}
