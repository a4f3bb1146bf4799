/*
 * Feeds a RecyclerView with private video rows and, once a NativeAdsManager is present, a native
 * ad in every fourth row. getItemViewType, getItemCount and onBindViewHolder share one layout
 * rule: rows 3, 7, 11 and so on are ads and the other rows map back to video indexes, so the three
 * must change together. setData supplies the video list, the selected subset and the display mode,
 * while ads are pulled from the manager and cached in nativeAds. VideoViewHolder binds a row and
 * reports clicks through OnItemClickListener with the video index, not the adapter row.
 */
package com.galvano.browser.privatealbum;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.extreme.privacy.fast.xpdownloader.R;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdsManager;
import com.galvano.browser.privatealbum.utils.VideoInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class PrivateVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    private List<VideoInfo> videos;
    private OnItemClickListener itemClickListener;
    /**
     * Display mode from setData, checked in VideoViewHolder.bind.
     */
    private int mode;
    /**
     * Read only in mode 3, where it must be non-null.
     */
    private List<VideoInfo> selectedVideos;
    /**
     * Ads already fetched, indexed by ad row / 4 in onBindViewHolder.
     */
    private List<NativeAd> nativeAds;
    private LayoutInflater inflater;
    /**
     * Null means no ad rows at all; getItemCount, getItemViewType and binding all branch on it.
     */
    private NativeAdsManager adsManager;

    public PrivateVideoAdapter(Context context, NativeAdsManager adsManager) {
        this.context = context;
        this.nativeAds = new ArrayList<>();
        this.adsManager = adsManager;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Setting a manager turns ad rows on and prefetches one ad; an ad that is already invalidated
     * is not cached, so its row fetches again when bound. The manager passed here must be
     * non-null, as it is used at once.
     */
    public void setAdsManager(NativeAdsManager adsManager) {
        this.adsManager  = adsManager;
        NativeAd ad = this.adsManager.nextNativeAd();
        if (!ad.isAdInvalidated()) {
            nativeAds.add(ad);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Stores the caller's lists themselves, not copies, then redraws.
     */
    public void setData(List<VideoInfo> selectedVideos, List<VideoInfo> videos, int mode) {
        this.mode = mode;
        this.selectedVideos = selectedVideos;
        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 1 comes from getItemViewType for ad rows.
        if (viewType == 1) {
            NativeAdLayout adView = (NativeAdLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.facebook_ad_native_ad, parent, false);
            return new NativeAdViewHolder(adView);
        } else {
            View view = inflater.inflate(R.layout.private_video_item_layout, parent, false);
            return new VideoViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad row p uses ad p / 4, so row 3 uses ad 0 and row 7 uses ad 1. Ads beyond the cached
        // ones are fetched while binding.
        if (holder.getItemViewType() == 1) {
            NativeAd ad = null;
            // Only ads that are not yet invalidated are added to nativeAds.
            if (nativeAds.size() > position / 4) {
                ad = nativeAds.get(position / 4);
            } else {
                ad = adsManager.nextNativeAd();
                if (!ad.isAdInvalidated()) {
                    nativeAds.add(ad);
                } else {
                    Log.w("PrivateVideoAdapter", "Ad is invalidated!");
                }
            }

            NativeAdViewHolder vh = (NativeAdViewHolder) holder;

            // Setting the Text
            vh.choicesContainer.removeAllViews();
            if (ad != null) {
                vh.titleView.setText(ad.getAdvertiserName());
                vh.bodyView.setText(ad.getAdBodyText());
                vh.socialContextView.setText(ad.getAdSocialContext());
                vh.sponsoredLabelView.setText(R.string.sponsored);
                vh.callToActionButton.setText(ad.getAdCallToAction());
                vh.callToActionButton.setVisibility(
                        ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                // Create a AdOptionsView
                AdOptionsView adOptionsView = new AdOptionsView(context, ad, vh.adLayout);
                // Added after the container was emptied above, so a recycled holder shows a single
                // options view.
                vh.choicesContainer.addView(adOptionsView, 0);

                // Register the clickable views for interaction.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(vh.iconView);
                clickableViews.add(vh.mediaView);
                clickableViews.add(vh.callToActionButton);

                ad.registerViewForInteraction(
                        vh.adLayout,
                        vh.mediaView,
                        vh.iconView,
                        clickableViews);
            }
        } else {
            if (adsManager != null) {
                // Removes the ad rows above this one: row 4 maps to video 3, row 6 to video 5, and
                // row 8 to video 6 since 9 / 4 = 2 ads precede it. Rows 0 to 2 have no ad before
                // them.
                if (position >= 4) {
                    position = position - (position + 1) / 4;
                }
                // A row with no matching video is left as it was.
                if (videos.size() > position) {
                    VideoViewHolder videoViewHolder = ((VideoViewHolder) holder);
                    videoViewHolder.bind(videos.get(position), position);
                }
            } else {
                if (videos.size() > position) {
                    VideoViewHolder videoViewHolder = ((VideoViewHolder) holder);
                    videoViewHolder.bind(videos.get(position), position);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // No video list yet counts as zero rows.
        int videoSize = videos != null ? videos.size() : 0;
        // Every fourth row is an ad once the manager is set, fetched or not, so the count does
        // not change while binding.
        int adsSize = adsManager != null ? videoSize / 3 : 0;
        if (adsSize > videoSize / 3) {
            adsSize = videoSize / 3;
        }
        // With 6 videos this gives 6 + 2 = 8 rows with ads at rows 3 and 7; with 5 videos, 5 + 1 =
        // 6 rows.
        return videoSize + adsSize;
    }

    @Override
    public int getItemViewType(int position) {
        if (adsManager != null) {
            // Rows where position + 1 is divisible by 4 are ads: 3, 7, 11 and so on.
            return position > 0 && (position + 1) % 4 == 0 ? 1 : 0;
        } else {
            return 0;
        }

    }

    /**
     * Indexes the video list directly, so callers pass a video index such as the one given to
     * OnItemClickListener, not an adapter row.
     */
    public VideoInfo getItem(int position) {
        return videos.get(position);
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder {
        private View itemView;

        private ImageView thumbnail;
        private TextView nameView;
        private TextView timeView;
        private TextView sizeView;
        private ImageView checkBox;

        private VideoViewHolder (View itemView) {
            super(itemView);
            this.itemView = itemView;
            checkBox = (ImageView) itemView.findViewById(R.id.private_video_checkbox);
            thumbnail = (ImageView) itemView.findViewById(R.id.private_video_image);
            nameView = (TextView) itemView.findViewById(R.id.private_video_name);
            timeView = (TextView) itemView.findViewById(R.id.private_video_time);
            sizeView = (TextView) itemView.findViewById(R.id.private_video_size);
        }

        /**
         * position is the video index computed in onBindViewHolder, captured by both click
         * listeners.
         */
        private void bind(final VideoInfo video, final int position) {
            String absolutePath = video.getFilePath();
            // The shown name is the last path segment of the stored path.
            Uri uri = Uri.parse(absolutePath);
            String name = uri.getLastPathSegment();
            nameView.setText(name);
            sizeView.setText(formatSize(absolutePath));

            // Seen state 0 gets the unseen look; each branch sets background, both colours and
            // typeface so a recycled row carries nothing over.
            if (video.getSeenState() == 0) {
                itemView.setBackgroundResource(R.drawable.private_video_item_not_seen_bg);
                sizeView.setTextColor(context.getResources().getColor(R.color.private_video_not_seen_size_color));
                nameView.setTextColor(context.getResources().getColor(R.color.private_video_not_seen_title_color));
                nameView.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                itemView.setBackgroundResource(R.drawable.private_video_item_click_bg);
                sizeView.setTextColor(context.getResources().getColor(R.color.private_video_default_size_color));
                nameView.setTextColor(context.getResources().getColor(R.color.private_video_default_title_color));
                nameView.setTypeface(Typeface.DEFAULT);
            }

            // The check box tag remembers the video last bound to this holder; thumbnail and
            // duration are reloaded only when a different video (by equals) arrives, so rebinding
            // the same video, for example after a selection change, does not restart the Glide
            // load.
            VideoInfo tag = (VideoInfo) checkBox.getTag();
            if (tag == null || !tag.equals(video)) {
                checkBox.setTag(video);
                Glide.with(context)
                        .load(video.getThumbnailUri())
                        .asBitmap()
                        .centerCrop()
                        .placeholder(R.drawable.video_small)
                        .error(R.drawable.video_small)
                        .into(thumbnail);
                int time = video.getDuration();
                // -1 means the duration is unknown, so the time text is cleared.
                if(time != -1){
                    timeView.setText(formatTime(time));
                } else {
                    timeView.setText("");
                }
            }

            // mode 3 shows the selection check boxes
            if (mode == 3) {
                checkBox.setVisibility(View.VISIBLE);
                // Looked up with contains, so selection relies on VideoInfo.equals just as the tag
                // check does.
                if (selectedVideos.contains(video)) {
                    checkBox.setSelected(true);
                } else {
                    checkBox.setSelected(false);
                }
            } else {
                checkBox.setVisibility(View.GONE);
            }

            // Listeners are replaced on every bind so they refer to this row's video and index;
            // nothing is reported while no listener is set.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(itemView, position, video);
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemLongClick(itemView, position, video);
                    }
                    // The long press is consumed, so releasing it neither plays nor returns the file.
                    return true;
                }
            });
        }

        /**
         * A missing path or a directory reports a size of 0.
         */
        private String formatSize(String absolutePath) {
            File file = new File(absolutePath);
            long size = 0;
            if (file.exists() && file.isFile()) {
                size = file.length();
            }
            return Formatter.formatFileSize(context, size);
        }

        /**
         * Formats a millisecond duration as HH:mm:ss by treating it as an instant near the epoch
         * in a fixed zone instead of the device's; the hour field wraps at 24.
         */
        private String formatTime(int time) {
            Date date = new Date(time);
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("Africa/Casablanca"));
            return formatter.format(date);
        }
    }

    /**
     * Looks up the native ad views once per inflated ad layout; onBindViewHolder fills them and
     * registers the icon, media and call-to-action views for clicks.
     */
    private static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView bodyView;
        TextView socialContextView;
        TextView sponsoredLabelView;
        Button callToActionButton;
        MediaView mediaView;
        MediaView iconView;
        LinearLayout choicesContainer;
        NativeAdLayout adLayout;

        NativeAdViewHolder(NativeAdLayout itemView) {
            super(itemView);
            adLayout = itemView;
            mediaView = (MediaView) itemView.findViewById(R.id.native_ad_media);
            titleView = (TextView) itemView.findViewById(R.id.native_ad_title);
            bodyView = (TextView) itemView.findViewById(R.id.native_ad_body);
            socialContextView = (TextView) itemView.findViewById(R.id.native_ad_social_context);
            sponsoredLabelView = (TextView) itemView.findViewById(R.id.native_ad_sponsored_label);
            callToActionButton = (Button) itemView.findViewById(R.id.native_ad_call_to_action);
            iconView = (MediaView) itemView.findViewById(R.id.native_ad_icon);
            choicesContainer = (LinearLayout) itemView.findViewById(R.id.ad_choices_container);
        }
    }

    /**
     * Both calls get the row view, the video index and the video.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int pos, VideoInfo videoInfo);
        void onItemLongClick(View view, int pos, VideoInfo videoInfo);
    }
}
