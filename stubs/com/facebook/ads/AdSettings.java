/* Stand-in for the Audience Network ad SDK (an ad service that is not rebuilt here): only the members this app calls. */
package com.facebook.ads;

public class AdSettings {
    private static boolean testMode;

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    public static boolean isTestMode() {
        return testMode;
    }
}
