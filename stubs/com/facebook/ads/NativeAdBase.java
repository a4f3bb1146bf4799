/* Stand-in for the Audience Network ad SDK (an ad service that is not rebuilt here): only the members this app calls. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** A native ad: a placeholder with plain texts once loaded for a non-empty placement id. */
public abstract class NativeAdBase implements Ad {
    public enum MediaCacheFlag {
        ALL
    }

    public enum NativeComponentTag {
        AD_ICON, AD_TITLE, AD_BODY, AD_CALL_TO_ACTION, AD_SOCIAL_CONTEXT;

        public static void tagView(View view, NativeComponentTag tag) {
            if (view != null) {
                view.setTag(tag);
            }
        }
    }

    private final String placementId;
    private NativeAdListener listener;
    private boolean loaded;
    private boolean destroyed;
    private View.OnTouchListener touchListener;
    View registeredView;

    protected NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * The flag is ignored and no request is made, so any non-empty id loads here, unlike the SDK,
     * which fetches over the network and may not fill.
     */
    public void loadAd(MediaCacheFlag flag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (placementId == null || placementId.isEmpty()) {
                    listener.onError(NativeAdBase.this, new AdError(1001, "No fill"));
                } else {
                    loaded = true;
                    listener.onAdLoaded(NativeAdBase.this);
                    listener.onMediaDownloaded(NativeAdBase.this);
                }
            }
        });
    }

    void markLoaded() {
        loaded = true;
    }

    public boolean isAdInvalidated() {
        return !loaded || destroyed;
    }

    /**
     * These getters return fixed texts in this stub, not the content the SDK loads for an ad.
     */
    public String getAdvertiserName() {
        return loaded ? "Placeholder advertiser" : null;
    }

    public String getAdBodyText() {
        return loaded ? "Placeholder ad for " + placementId : null;
    }

    public String getAdSocialContext() {
        return loaded ? "Test ad" : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Learn more" : null;
    }

    public boolean hasCallToAction() {
        return loaded;
    }

    public void setOnTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.setOnTouchListener(null);
            registeredView = null;
        }
    }

    void register(View view) {
        registeredView = view;
        view.setOnTouchListener(touchListener);
    }

    @Override
    public void destroy() {
        destroyed = true;
        unregisterView();
    }
}
