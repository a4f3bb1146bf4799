/*
 * Applies the debug settings first, then starts Audience Network initialization with the
 * application, always in that order.
 */
package com.galvano.browser.ad.facebook;

import android.app.Application;

import com.galvano.browser.ad.facebook.debugsettings.FacebookDebugSettings;

public class FacebookAdsBootstrap {

    public static void init(Application application) {
        FacebookDebugSettings.applyDebugSettings(application);
        AudienceNetworkInitializer.initialize(application);
    }
}
