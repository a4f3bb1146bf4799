/*
 * Exposes the ad-block rule version and URL through one shared instance. It reads the preferences
 * again on each call, so values written later are seen.
 */
package com.galvano.browser;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings that the cloud-config fetch stores in the "cloud_config" preferences.
 */
public class CloudConfig {
    private static final CloudConfig INSTANCE = new CloudConfig();

    public static CloudConfig getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        // KApplication.onCreate must have run first, or getInstance returns null here.
        return KApplication.getInstance().getSharedPreferences("cloud_config", Context.MODE_PRIVATE);
    }

    public int getAdblockRuleVersion() {
        // Returns the defaults 0 and the empty string until the fetch has stored values.
        return preferences().getInt("adblock_rule_version", 0);
    }

    public String getAdblockRuleUrl() {
        return preferences().getString("adblock_rule_url", "");
    }
}
