/*
 * Holds at most one preview popup at a time in the popup field: showImages first closes any open
 * preview, then builds a black ViewPager whose ImagePagerAdapter makes one ImageView per address
 * and routes each page's tap back to hide(). The pager is wrapped in a full-size PopupWindow shown
 * over the given root view, and hide() dismisses it and clears the field.
 */
package com.ralmenia.linglong.utils;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows pictures full screen over a screen, one page each, swiped through; a tap (or hide())
 * closes them. Pictures are image keys or full addresses.
 */
public class ImagePreviewHelper {
    private final Activity activity;
    /**
     * Null whenever this helper has no preview open; each showImages call replaces it.
     */
    private PopupWindow popup;

    public ImagePreviewHelper(Activity activity) {
        this.activity = activity;
    }

    public void showImage(ViewGroup root, String url) {
        showImages(root, new ArrayList<String>(Collections.singletonList(url)), 0);
    }

    public void showImages(ViewGroup root, ArrayList<String> urls, int index) {
        if (root == null || urls == null || urls.isEmpty() || !AppUtils.isAlive(activity)) {
            return;
        }
        // Dismisses the earlier popup first, so it is not left on screen with nothing holding it.
        hide();
        ViewPager pager = new ViewPager(activity);
        pager.setBackgroundColor(Color.BLACK);
        // The adapter gets its own copy of the list, so later changes to the caller's list cannot
        // change the page count under the pager.
        pager.setAdapter(new ImagePagerAdapter(activity, new ArrayList<String>(urls), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        }));
        // Clamps the start page into range; with 3 pictures, index 5 opens page 2 and index -1
        // opens page 0.
        pager.setCurrentItem(Math.max(0, Math.min(index, urls.size() - 1)));
        popup = new PopupWindow(pager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.showAtLocation(root, Gravity.CENTER, 0, 0);
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void hide() {
        if (isShowing()) {
            popup.dismiss();
        }
        // Cleared even when the popup was not showing, so isShowing() answers false afterwards.
        popup = null;
    }

    /** One page per picture, fitted to the screen; a tap on a picture goes to onTap. */
    public static class ImagePagerAdapter extends PagerAdapter {
        private final Activity activity;
        private final List<String> urls;
        private final View.OnClickListener onTap;

        public ImagePagerAdapter(Activity activity, List<String> urls, View.OnClickListener onTap) {
            this.activity = activity;
            this.urls = urls;
            this.onTap = onTap;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key is the ImageView that instantiateItem returned.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setOnClickListener(onTap);
            // Loaded without cropping, so FIT_CENTER shows the whole picture.
            ImageLoader.loadPlainImage(activity, urls.get(position), image);
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
