/*
 * Loads one Audience Network native ad and renders it into a container view supplied by the
 * caller. initAd must run first: it releases any earlier ad, creates a new one for the placement
 * and finds the ad layout and the AdChoices holder inside the container; loadAd then starts the
 * asynchronous load. On success, onAdLoaded fills the title, body, icon, media and button views,
 * registers the clickable views and makes the container visible. A load error only sets a flag
 * that callers poll through hasFailed, and release detaches and destroys the ad.
 */
package com.galvano.browser.ad.facebook;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.extreme.privacy.fast.xpdownloader.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

public class FaceBookNativeAd implements NativeAdListener{

    /**
     * Null until initAd and again after release; both loadAd and onAdLoaded check it first.
     */
    @Nullable
    private NativeAd nativeAd;
    private Context context;
    private View container;
    /**
     * Cleared by release, so a load result that arrives afterwards is ignored instead of being
     * bound into views no longer in use.
     */
    private NativeAdLayout adLayout;
    @Nullable
    private AdOptionsView adOptionsView;
    private LinearLayout adChoicesContainer;
    private MediaView mediaView;
    /**
     * Only ever set to true in this class; neither initAd nor release resets it.
     */
    private boolean failed = false;

    public void initAd(final Context context, View container, final String placementId) {
        Log.d("FaceBookNativeAd", "start init");
        // Releasing first means a repeated initAd unregisters and destroys the earlier ad rather
        // than leaving it alive beside the new one.
        release();
        this.context = context;
        nativeAd = new NativeAd(context, placementId);
        nativeAd.setAdListener(this);
        this.container = container;
        // Both lookups expect the container's layout to hold these ids, and the view with
        // native_ad_container must be a NativeAdLayout for the cast to succeed.
        adLayout = (NativeAdLayout) this.container.findViewById(R.id.native_ad_container);
        adChoicesContainer = (LinearLayout) this.container.findViewById(R.id.ad_choices_container);
    }

    public void loadAd(){
        // Calling this before initAd or after release does nothing.
        if(nativeAd != null) {
            // The ALL flag requests caching of all of the ad's media; the outcome is delivered to
            // onAdLoaded or onError.
            nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
        }
    }

    public boolean hasFailed() {
        return failed;
    }

    public void release() {
        // Unregistering first detaches the ad from the views bound in bindAdViews before the ad
        // itself is destroyed.
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd.destroy();
            nativeAd = null;
        }

        // container, context and adChoicesContainer are kept; a null adLayout is what onAdLoaded
        // uses to detect that release ran.
        adLayout = null;
        adOptionsView = null;
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
        // Native ad finished downloading all assets
        Log.d("FaceBookNativeAd", "onMediaDownloaded");
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Native ad failed to load
        Log.d("FaceBookNativeAd", "Ad Failed to Load: " + adError.getErrorMessage());
        // The flag is set for any error, since the failing ad is not compared with the current one
        // here.
        failed = true;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.d("FaceBookNativeAd", "Ad loaded");
        // Ignores callbacks from an ad that a newer initAd replaced or that release destroyed.
        if (nativeAd == null || nativeAd != ad) {
            return;
        }
        if (adLayout == null) {
            //release了
            return;
        }
        // Unregister last ad
        nativeAd.unregisterView();


        // Add the AdChoices icon
        if(adChoicesContainer != null) {
            // A new options view is created for each load, and the holder is cleared before
            // inserting it, so it contains only this one afterwards.
            adOptionsView = new AdOptionsView(context, nativeAd, adLayout);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);
        }
        // Create native UI using the ad metadata.
        bindAdViews(nativeAd, adLayout);

        // Returning false leaves touches unconsumed, so they are only logged and still reach the
        // views' normal handling.
        nativeAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    final int viewId = view.getId();
                    switch (viewId) {
                        case R.id.native_ad_call_to_action:
                            Log.d("FaceBookNativeAd",  "Call to action button clicked");
                            break;
                        case R.id.native_ad_media:
                            Log.d("FaceBookNativeAd", "Main image clicked");
                            break;
                        default:
                            Log.d("FaceBookNativeAd", "Other ad component clicked");
                            break;
                    }
                }
                return false;
            }
        });

        // The container is made visible only after a successful bind; after an error or a release
        // its visibility is left as it was.
        container.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdClicked(Ad ad) {
        // Native ad clicked
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Native ad impression
        Log.d("FaceBookNativeAd", "onLoggingImpression");
    }

    /**
     * Looks up each ad element by id inside adView, fills it from the ad's metadata, then
     * registers adLayout with the SDK using the media view, the icon and the clickable views.
     * Every id must exist in the layout, because the found views are used without null checks.
     */
    private void bindAdViews(NativeAd ad, View adView) {
        MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        mediaView = adView.findViewById(R.id.native_ad_media);
        mediaView.setListener(createMediaListener());

        // Setting the Text
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        sponsoredLabel.setText(R.string.sponsored);

        // You can use the following to specify the clickable areas.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdIcon);
        clickableViews.add(mediaView);
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(
                adLayout, mediaView, nativeAdIcon, clickableViews);

        // Optional: tag views
        NativeAdBase.NativeComponentTag.tagView(nativeAdIcon, NativeAdBase.NativeComponentTag.AD_ICON);
        NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
        NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY);
        NativeAdBase.NativeComponentTag.tagView(nativeAdSocialContext, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
        NativeAdBase.NativeComponentTag.tagView(nativeAdCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);

    }

    /**
     * Static, so the anonymous listener holds no reference to this object; it only logs playback
     * and fullscreen events, and a new one is made per bind.
     */
    private static MediaViewListener createMediaListener() {
        return new MediaViewListener() {
            @Override
            public void onVolumeChange(MediaView view, float volume) {
                Log.i("FaceBookNativeAd", "MediaViewEvent: Volume " + volume);
            }

            @Override
            public void onPause(MediaView view) {
                Log.i("FaceBookNativeAd", "MediaViewEvent: Paused");
            }

            @Override
            public void onPlay(MediaView view) {
                Log.i("FaceBookNativeAd", "MediaViewEvent: Play");
            }

            @Override
            public void onFullscreenBackground(MediaView view) {
                Log.i("FaceBookNativeAd", "MediaViewEvent: FullscreenBackground");
            }

            @Override
            public void onFullscreenForeground(MediaView view) {
                Log.i("FaceBookNativeAd", "MediaViewEvent: FullscreenForeground");
            }

            @Override
            public void onExitFullscreen(MediaView view) {
                Log.i("FaceBookNativeAd", "MediaViewEvent: ExitFullscreen");
            }

            @Override
            public void onEnterFullscreen(MediaView view) {
                Log.i("FaceBookNativeAd", "MediaViewEvent: EnterFullscreen");
            }

            @Override
            public void onComplete(MediaView view) {
                Log.i("FaceBookNativeAd", "MediaViewEvent: Completed");
            }
        };
    }

}
