/*
 * Shows album items as swipeable full-size pages. The inner adapter builds a fresh MatrixImageView
 * for each position, loads the file into it through Universal Image Loader, and passes on the
 * pager's single-tap listener. That listener field is read when each page is built, so
 * setOnSingleTapListener affects only pages created afterwards.
 */
package com.galvano.browser.privatealbum.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.galvano.browser.privatealbum.utils.VideoInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Pages through album pictures, each shown full size.
 */
public class AlbumViewPager extends ViewPager {
    private MatrixImageView.OnSingleTapListener onSingleTapListener;

    public AlbumViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSingleTapListener(MatrixImageView.OnSingleTapListener listener) {
        onSingleTapListener = listener;
    }

    public class AlbumPagerAdapter extends PagerAdapter {
        /**
         * Held by reference, not copied, so the adapter sees later changes to the list once
         * notifyDataSetChanged is called.
         */
        private final List<VideoInfo> items;

        public AlbumPagerAdapter(List<VideoInfo> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MatrixImageView view = new MatrixImageView(container.getContext());
            view.setOnSingleTapListener(onSingleTapListener);
            ImageLoader.getInstance().displayImage("file://" + items.get(position).getFilePath(), view);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page rebuild on notifyDataSetChanged, so removed or
            // reordered items leave no outdated pages.
            return POSITION_NONE;
        }
    }
}
