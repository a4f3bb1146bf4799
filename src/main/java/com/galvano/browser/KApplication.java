package com.galvano.browser;

import android.app.Application;
import android.content.Context;

import com.galvano.browser.ad.facebook.FacebookAdsBootstrap;

import kk.cc.antivirus.privatebrowsing.adblocker.task.LoadAdFilterTask;

/**
 * The application: it keeps the running instance and starts the ad SDK and the ad-block rules.
 */
public class KApplication extends Application {
    private static KApplication instance;

    public static KApplication getInstance() {
        return instance;
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FacebookAdsBootstrap.init(this);
        LoadAdFilterTask.getInstance().load(null);
    }
}
