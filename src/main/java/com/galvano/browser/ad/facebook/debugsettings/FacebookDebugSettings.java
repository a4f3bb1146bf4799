/*
 * Reads the test-mode flag from the private "ad_debug" preferences and passes it to the ad SDK's
 * AdSettings.setTestMode. The applyDebugSettings method opens those preferences and hands them to
 * a fresh instance.
 */
package com.galvano.browser.ad.facebook.debugsettings;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.ads.AdSettings;

/**
 * Applies the app's ad-debug preferences ("ad_debug") to the ad SDK.
 */
public class FacebookDebugSettings implements ExtraSettings {
    private static final String PREFS_NAME = "ad_debug";
    private static final String KEY_TEST_MODE = "test_mode";

    public static void applyDebugSettings(Application application) {
        new FacebookDebugSettings().applySettings(
                application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
    }

    @Override
    public void applySettings(SharedPreferences preferences) {
        // If the key is absent, test mode is turned off.
        AdSettings.setTestMode(preferences.getBoolean(KEY_TEST_MODE, false));
    }
}
