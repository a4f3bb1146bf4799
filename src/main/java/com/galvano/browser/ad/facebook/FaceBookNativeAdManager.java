/*
 * Wraps an Audience Network NativeAdsManager that requests the given number of native ads for a
 * placement and reports the outcome as one boolean to an optional listener. createAdsManager must
 * run before loadAds, which otherwise does nothing, and it also returns the manager to the caller.
 */
package com.galvano.browser.ad.facebook;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;

public class FaceBookNativeAdManager implements NativeAdsManager.Listener{

    /**
     * Receives true when the ads load and false on an error.
     */
    public interface Listener{
        void onResult(boolean isSuccess);
    }

    private boolean hasError = false;
    private Context context;
    private NativeAdsManager adsManager;
    private Listener listener;

    public NativeAdsManager createAdsManager(final Context context, final String placementId, int number) {
        Log.d("FaceBookNativeAdManager", "start init count:"+number);
        this.context = context;
        adsManager = new NativeAdsManager(context, placementId, number);
        adsManager.setListener(this);
        return adsManager;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdsLoaded() {
        // getUniqueNativeAdCount reports how many distinct ads arrived.
        Log.d("FaceBookNativeAdManager", "ad loaded count:"+adsManager.getUniqueNativeAdCount());
        if(listener != null){
            listener.onResult(true);
        }
    }

    @Override
    public void onAdError(AdError adError) {
        Log.d("FaceBookNativeAdManager", "ad onAdError");
        hasError = true;
        // With no listener set, the outcome is only logged.
        if(listener != null){
            listener.onResult(false);
        }
    }

    public void loadAds() {
        if(adsManager != null){
            adsManager.loadAds();
        }
    }
}
