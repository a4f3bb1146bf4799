/*
 * Keeps at most one Audience Network interstitial at a time: loadInterstitial destroys any
 * previous ad, builds a new one for the placement and starts loading with video caching, while
 * this object receives the SDK callbacks itself. showIfLoaded presents the ad only once the SDK
 * reports it loaded, so callers load first and show later. Dismissal or release destroys the ad
 * and clears the field, after which showIfLoaded does nothing until the next load.
 */
package com.galvano.browser.ad.facebook;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.EnumSet;

public class FaceBookInterstitialManager implements InterstitialAdListener{

    /**
     * The single live ad; null before the first load and after dismissal or release.
     */
    private InterstitialAd interstitialAd;
    private Context context;

    /**
     * decorView is not read here, and the stored context is not read anywhere else in this class.
     */
    public void loadInterstitial(Context context, View decorView, final String placementId) {
        this.context = context;
        // Destroying the previous ad before replacing it stops the old instance from holding
        // resources and delivering callbacks next to the new one.
        if(interstitialAd != null){
            interstitialAd.destroy();
            interstitialAd = null;
        }
        interstitialAd = new InterstitialAd(context, placementId);
        interstitialAd.setAdListener(this);
        // Loading is asynchronous; the result arrives later through onAdLoaded or onError.
        interstitialAd.loadAd(EnumSet.of(CacheFlag.VIDEO));
    }

    public void release(){
        if(interstitialAd != null){
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    public void showIfLoaded() {
        // When no ad exists, neither branch runs and nothing is logged.
        if(interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }else if(interstitialAd != null && !interstitialAd.isAdLoaded()){
            Log.d("FaceBookInterstitial", "no loaded");
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // The identity check drops callbacks from an ad that a newer load has already replaced.
        if (ad == interstitialAd) {
            Log.d("FaceBookInterstitial", "Interstitial ad failed to load: " + adError.getErrorMessage());
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (ad == interstitialAd) {
            Log.d("FaceBookInterstitial", "Ad loaded. Click show to present!");
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        Log.d("FaceBookInterstitial", "Interstitial Clicked");
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        Log.d("FaceBookInterstitial", "Interstitial Displayed");
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        Log.d("FaceBookInterstitial", "Interstitial Dismissed");
        // A shown ad is not reused, so it is destroyed and the field cleared; another show needs a
        // fresh loadInterstitial.
        interstitialAd.destroy();
        interstitialAd = null;
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        Log.d("FaceBookInterstitial", "onLoggingImpression");
    }
}
