package com.galvano.browser.ad.facebook;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.AudienceNetworkAds;

/**
 * Init listener that only logs the SDK's init result message; a new instance is attached per
 * initialize call.
 */
public class AudienceNetworkInitializer  implements AudienceNetworkAds.InitListener {

    public static void initialize(Context context) {
        AudienceNetworkAds
                .buildInitSettings(context)
                .withInitListener(new AudienceNetworkInitializer())
                .initialize();
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
        Log.d("FBAudienceNetwork", result.getMessage());
    }
}
