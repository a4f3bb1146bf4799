/*
 * Contract for applying additional settings taken from a SharedPreferences instance.
 */
package com.galvano.browser.ad.facebook.debugsettings;

import android.content.SharedPreferences;

public interface ExtraSettings {
  public void applySettings(SharedPreferences preferences);
}
