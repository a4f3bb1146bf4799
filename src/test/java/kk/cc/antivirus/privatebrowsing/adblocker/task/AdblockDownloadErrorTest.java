/*
 * Checks the error codes the update task sends to its callback: a blank rule URL gives code 3 and
 * a URL answered with HTTP 404 gives code 4, three reports per update. update writes the cloud
 * config, clears the list, starts an update and waits for the download thread to finish before the
 * test reads the codes.
 */
package kk.cc.antivirus.privatebrowsing.adblocker.task;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.galvano.browser.KApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kk.cc.antivirus.privatebrowsing.adblocker.AdblockRules.RuleType;

@RunWith(RobolectricTestRunner.class)
public class AdblockDownloadErrorTest {
    /**
     * A thread-safe list, since the callback is driven by the downloader while the test thread
     * reads it.
     */
    private final List<Integer> errors = new CopyOnWriteArrayList<>();

    private void update(String url) throws Exception {
        KApplication.getInstance().getSharedPreferences("cloud_config", Context.MODE_PRIVATE).edit()
                .putInt("adblock_rule_version", 9).putString("adblock_rule_url", url).commit();
        errors.clear();
        AdblockFileUpdateTask.getInstance().start(AdblockFileUpdateTask.UpdateMode.UPDATE_MODE_NORMAL);
        AdblockTestSupport.drainDownloads();
    }

    @Test
    public void aBlankUrlReportsError3AndAnHttpErrorStatusReports4() throws Exception {
        AdblockTestSupport.waitForBundledRules();
        AdblockFileUpdateTask.getInstance().setCallback(new AdblockFileDownloader.DownloadCallback() {
            @Override
            public boolean onDownloadSuccess(RuleType ruleType, boolean updated, InputStream in) {
                return false;
            }

            @Override
            public void onDownloadError(RuleType ruleType, int errorCode) {
                errors.add(errorCode);
            }
        });
        // A URL of only spaces counts as blank.
        update("  ");
        assertEquals(Arrays.asList(3, 3, 3), errors);

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Length -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            update("http://127.0.0.1:" + server.getAddress().getPort() + "/missing.zip");
            assertEquals(Arrays.asList(4, 4, 4), errors);
        } finally {
            server.stop(0);
        }
    }
}
