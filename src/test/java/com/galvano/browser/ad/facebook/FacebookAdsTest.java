/*
 * Exercises the app's Facebook Audience Network wrappers under Robolectric across five tests: SDK
 * start-up and test mode, native ad binding, failed or released native ads, the interstitial show
 * rules, and the ads manager listener. Results are read from views, from listener calls, or from
 * log lines that ShadowLog captures per tag. Each test starts its work, then runs idleMainLooper
 * so that callbacks posted to the main looper finish before the assertions.
 */
package com.galvano.browser.ad.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.extreme.privacy.fast.xpdownloader.R;
import com.facebook.ads.NativeAdsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookAdsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Gathers the message of each captured log entry with the given tag, in logging order.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void theAppStartInitialisesTheSdkAndReportsTestModeFromTheDebugPreference() {
        // The single expected line comes from application start-up, before any call in this test;
        // idling lets its posted work run.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Audience Network initialized, test mode off"), logs("FBAudienceNetwork"));
        // commit writes the preference synchronously, so the next init reads test_mode as true and
        // adds a second line reporting test mode on.
        app.getSharedPreferences("ad_debug", Context.MODE_PRIVATE).edit().putBoolean("test_mode", true).commit();
        FacebookAdsBootstrap.init(app);
        ShadowLooper.idleMainLooper();
        assertEquals("Audience Network initialized, test mode on", logs("FBAudienceNetwork").get(1));
    }

    /**
     * The inflated native ad layout starts as GONE, so a VISIBLE container later shows that the ad
     * made it visible.
     */
    private View adContainer() {
        FrameLayout container = new FrameLayout(app);
        LayoutInflater.from(app).inflate(R.layout.facebook_ad_native_ad, container, true);
        container.setVisibility(View.GONE);
        return container;
    }

    private static String text(View container, int id) {
        return ((TextView) container.findViewById(id)).getText().toString();
    }

    @Test
    public void aNativeAdBindsItsTextsAndShowsItsContainer() {
        View container = adContainer();
        FaceBookNativeAd ad = new FaceBookNativeAd();
        // The body text asserted below includes this placement id, album_native.
        ad.initAd(app, container, "album_native");
        ad.loadAd();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals("Placeholder advertiser", text(container, R.id.native_ad_title));
        assertEquals("Placeholder ad for album_native", text(container, R.id.native_ad_body));
        assertEquals("Test ad", text(container, R.id.native_ad_social_context));
        assertEquals("Sponsored", text(container, R.id.native_ad_sponsored_label));
        assertEquals("Learn more", text(container, R.id.native_ad_call_to_action));
        // The AdChoices container must end up with exactly one child view.
        assertEquals(1, ((LinearLayout) container.findViewById(R.id.ad_choices_container)).getChildCount());
        assertFalse(ad.hasFailed());
    }

    @Test
    public void aFailedOrReleasedNativeAdLeavesItsContainerAlone() {
        View failedContainer = adContainer();
        FaceBookNativeAd failed = new FaceBookNativeAd();
        // An empty placement id is the failing case: the ad reports hasFailed and its container
        // stays GONE.
        failed.initAd(app, failedContainer, "");
        failed.loadAd();
        View releasedContainer = adContainer();
        FaceBookNativeAd released = new FaceBookNativeAd();
        released.initAd(app, releasedContainer, "album_native");
        released.loadAd();
        // Release comes before the looper runs, so the container must stay GONE and the title
        // empty after idling.
        released.release();
        ShadowLooper.idleMainLooper();
        assertTrue(failed.hasFailed());
        assertEquals(View.GONE, failedContainer.getVisibility());
        assertEquals(View.GONE, releasedContainer.getVisibility());
        assertEquals("", text(releasedContainer, R.id.native_ad_title));
    }

    @Test
    public void anInterstitialShowsOnlyOnceLoadedAndIsDestroyedOnDismissOrRelease() {
        FaceBookInterstitialManager manager = new FaceBookInterstitialManager();
        manager.loadInterstitial(app, null, "album_interstitial");
        // Called before the looper runs, so no ad is loaded yet and this logs "no loaded".
        manager.showIfLoaded();
        ShadowLooper.idleMainLooper();
        // The ad is loaded now, so this logs "Interstitial Displayed", and idling then adds the
        // impression and dismissal lines.
        manager.showIfLoaded();
        ShadowLooper.idleMainLooper();
        // After dismissal this call adds no log line, so a dismissed ad is not shown again.
        manager.showIfLoaded();
        manager.loadInterstitial(app, null, "album_interstitial");
        ShadowLooper.idleMainLooper();
        manager.release();
        // After the reload and release, this final call adds no line either, so the list ends with
        // the second "Ad loaded" line.
        manager.showIfLoaded();
        assertEquals(List.of("no loaded", "Ad loaded. Click show to present!", "Interstitial Displayed",
                "onLoggingImpression", "Interstitial Dismissed", "Ad loaded. Click show to present!"),
                logs("FaceBookInterstitial"));
    }

    @Test
    public void theAdsManagerReportsLoadedAdsAndErrorsToItsListener() {
        List<Boolean> results = new ArrayList<>();
        FaceBookNativeAdManager manager = new FaceBookNativeAdManager();
        NativeAdsManager ads = manager.createAdsManager(app, "album_native", 2);
        // The listener records one Boolean per load: true when ads loaded and false on an error.
        manager.setListener(results::add);
        manager.loadAds();
        ShadowLooper.idleMainLooper();
        // Requesting two ads yields two unique native ads.
        assertEquals(2, ads.getUniqueNativeAdCount());
        // An empty placement id makes this second load fail, adding false after the first true.
        manager.createAdsManager(app, "", 2);
        manager.loadAds();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(true, false), results);
    }
}
