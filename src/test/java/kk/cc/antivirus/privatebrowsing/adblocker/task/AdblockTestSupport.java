/*
 * Helpers for the loader tests: builders for rule files in the layout the loader reads, file
 * helpers for the app's files directory, and lookups run on the loader's work thread. block and
 * exception query the TYPE_FULL block set and exception index with a fixed request: type "script",
 * page "news.com", flag false.
 */
package kk.cc.antivirus.privatebrowsing.adblocker.task;

import com.galvano.browser.KApplication;
import com.galvano.browser.TestWait;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.guard.antivirus.privatebrowsing.adblocker.matcher.FilterMatcher;
import kk.cc.antivirus.privatebrowsing.adblocker.AdblockRules.RuleType;
import kk.cc.antivirus.privatebrowsing.adblocker.filter.Filter;
import kk.cc.antivirus.privatebrowsing.adblocker.index.UrlFilterIndex;

/**
 * Rule files as the loader reads them, and matching on the loader's own thread.
 */
final class AdblockTestSupport {
    /** The 4 version bytes, then a zip holding one rules file. */
    static byte[] ruleFile(byte[] version, byte[] rules) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(version);
        // The zip is written into the same stream after the version bytes, so it starts at offset
        // 4.
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("rules"));
        zip.write(rules);
        // Closing the zip writes its central directory; taking the bytes before this would give an
        // unreadable zip.
        zip.close();
        return out.toByteArray();
    }

    static byte[] textRules(String... rules) throws Exception {
        // Rules are joined one per line.
        return ruleFile(new byte[]{1, 0, 0, 2}, String.join("\n", rules).getBytes(StandardCharsets.UTF_8));
    }

    /** Magic and version raw, then the records Base64-encoded, ending in "=" padding unless they fill whole 3-byte groups. */
    static byte[] binaryRules(int build, String magic, String... rules) throws Exception {
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        for (String rule : rules) {
            byte[] text = rule.getBytes(StandardCharsets.UTF_8);
            // Each record starts with a 2-byte big-endian length, ByteBuffer's default order.
            records.write(ByteBuffer.allocate(2).putShort((short) text.length).array());
            records.write(text);
        }
        // Records under 12 bytes get trailing zeros, and a zero length reads as the end of the
        // records, as AdblockRulesTest shows; "||wrongmagic.example^" alone gives 23 bytes, so no
        // zeros are added.
        while (records.size() < 12) {
            records.write(0);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(magic.getBytes(StandardCharsets.US_ASCII));
        // The version text is padded with NULs to fill the 12-byte field.
        body.write("2.0.1\0\0\0\0\0\0\0".getBytes(StandardCharsets.US_ASCII));
        body.write(Base64.getEncoder().encode(records.toByteArray()));
        // build becomes the fourth version byte.
        return ruleFile(new byte[]{2, 0, 0, (byte) build}, body.toByteArray());
    }

    static File filesDir(String name) {
        return new File(KApplication.getInstance().getFilesDir(), name);
    }

    static void write(File file, byte[] data) throws Exception {
        // Replaces any existing content of the file.
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }

    static Filter block(String url) throws Exception {
        return onLoader(() -> FilterMatcher.forType(RuleType.TYPE_FULL).getFilterSet().match(url, "script", "news.com", false, null));
    }

    static Filter exception(String url) throws Exception {
        return onLoader(() -> UrlFilterIndex.forType(RuleType.TYPE_FULL).match(url, "script", "news.com", false, null));
    }

    static <T> T onLoader(Callable<T> call) throws Exception {
        // Runs the call on the loader's work handler and returns its result, so a lookup waits for
        // work queued before it on that thread.
        return TestWait.on(LoadAdFilterTask.getInstance().workHandler, call);
    }

    /** Everything queued on the download thread so far has run. */
    static void drainDownloads() throws Exception {
        TestWait.on(AdblockFileDownloader.getInstance().handler, () -> null);
    }

    static void waitForBundledRules() throws Exception {
        // Bundled rules are in once the doubleclick rule matches; draining afterwards lets any
        // download queued at start-up finish too.
        TestWait.until(() -> block("http://ad.doubleclick.net/ad.js") != null);
        drainDownloads();
    }
}
