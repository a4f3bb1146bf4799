package com.galvano.browser;

import static org.junit.Assert.fail;

import android.os.Handler;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Waits for work on the app's own threads, running the main looper meanwhile.
 */
public final class TestWait {
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /**
     * Runs the call on the handler's thread after everything queued there before it.
     */
    public static <T> T on(Handler handler, Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        handler.post(task);
        return task.get(15, TimeUnit.SECONDS);
    }
}
