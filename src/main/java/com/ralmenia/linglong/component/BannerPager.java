/*
 * Shows a swipeable row of banner images fetched from the server, opens a banner's URL on tap, and
 * can advance pages on a timer. Each constructor sets autoPlay, and then setupBanners requests the
 * banners and installs bannerAdapter. When the list arrives, it replaces banners and reschedules
 * autoPlayTask. That task moves one page forward, wraps to the first page after the last, and
 * reposts itself. dispatchTouchEvent and onDetachedFromWindow remove the task, so it does not run
 * during a touch or after the view leaves the window; it is scheduled on the view's message queue
 * with postDelayed.
 */
package com.ralmenia.linglong.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.Glide;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.SalonApi;
import com.ralmenia.linglong.api.UmenApi;
import com.ralmenia.linglong.model.Banner;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

public class BannerPager extends ViewPager {
    /**
     * Milliseconds between automatic page changes; also the wait after a finger is lifted.
     */
    private static final long AUTO_PLAY_DELAY = 3000;

    private boolean autoPlay = false;
    /**
     * Starts empty and is replaced only by a non-empty server list, so the adapter count is 0
     * until the first successful response.
     */
    private List<Banner> banners = new ArrayList<>();
    private boolean loaded = false;

    /**
     * With three banners the task shows pages 0, 1, 2 and then 0 again. Each run posts the next,
     * so one postDelayed keeps the cycle going until removeCallbacks stops it.
     */
    private Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            int currentItem = getCurrentItem();
            currentItem++;
            if (currentItem >= banners.size()) {
                currentItem = 0;
            }
            setCurrentItem(currentItem, true);
            postDelayed(autoPlayTask, AUTO_PLAY_DELAY);
        }
    };

    public BannerPager(Context context) {
        super(context);
        // Field initializers, including bannerAdapter declared further down, run before this body,
        // so setupBanners can already install the adapter.
        setupBanners();
    }

    public BannerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BannerPager);
        // The auto-play flag defaults to off.
        autoPlay = a.getBoolean(R.styleable.BannerPager_autoPlay, false);
        a.recycle();
        setupBanners();
    }

    public BannerPager(Context context, boolean autoPlay) {
        super(context);
        // Set before setupBanners so the response callback sees the requested auto-play setting.
        this.autoPlay = autoPlay;
        setupBanners();
    }

    /**
     * Builds one full-size ImageView per page on demand. Because isViewFromObject compares
     * identities, instantiateItem returns the view itself as the page key, and destroyItem removes
     * that same view.
     */
    private PagerAdapter bannerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView iv = new ImageView(getContext());
            iv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    // Opens the banner at the pager's current item, then sends a Umeng tracking
                    // call with the value stored under "duiuuid" in preferences, or an empty
                    // string if none.
                    openCurrentBanner();
                    UmenApi.getUmenBuriedPointInfo(PrefsUtils.getString(LinglongApplication.getInstance(), "duiuuid", ""),
                            "LSAMAHotViewController", "BannerShowInfoEvent", String.valueOf(v.getId()), "0");
                }
            });
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Errors while starting the load are caught and printed, so the page is still returned
            // without an image. The listener returns false in both callbacks, which leaves Glide's
            // default handling in place.
            try {
                Glide.with(getContext()).load(AppUtils.getImageBaseUrl() + banners.get(position).getImg() + "?imageView2/2/w/750")
                        .centerCrop().listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                }).into(iv);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return iv;
        }

        // A banner whose URL is null or empty does nothing on tap.
        private void openCurrentBanner() {
            int position = getCurrentItem();
            Banner banner = banners.get(position);
            if (banner != null) {
                String url = banner.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    AppUtils.openUrl(getContext(), url);
                }
            }
        }
    };

    private void setupBanners() {
        // The request is made once per construction. An error leaves the pager empty, and nothing
        // here retries it.
        SalonApi.getBanner(new IResponseCallback<Banner.Banners>() {
            @Override
            public void onSuccess(Banner.Banners response) {
                applyBanners(response);
            }

            @Override
            public void onError(String errorMsg, int errorcode) {
            }

            public void applyBanners(Banner.Banners banners) {
                // A null or empty response is ignored and the earlier list is kept. When banners
                // is non-null, getBanners() must not return null.
                if (null == banners || banners.getBanners().size() == 0)
                    return;
                BannerPager.this.banners = banners.getBanners();
                bannerAdapter.notifyDataSetChanged();
                // The banners come after the check below, so auto-play starts here once there are
                // two or more.
                if (autoPlay && bannerAdapter.getCount() > 1) {
                    // Removing first keeps only one scheduled task, even if banners arrive more
                    // than once.
                    removeCallbacks(autoPlayTask);
                    postDelayed(autoPlayTask, AUTO_PLAY_DELAY);
                }
            }
        });

        setAdapter(bannerAdapter);

        // Schedules only if banners are already present at this point; otherwise the response
        // handler starts the cycle.
        if (autoPlay && bannerAdapter.getCount() > 1) {
            postDelayed(autoPlayTask, AUTO_PLAY_DELAY);
        }

        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch down or move cancels the pending advance. Lifting the finger restarts a full
        // delay. Every event passes here, also those of a drag the pager has taken over.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(autoPlayTask);
                break;
            case MotionEvent.ACTION_MOVE:
                removeCallbacks(autoPlayTask);
                break;
            case MotionEvent.ACTION_UP:
                if (autoPlay && bannerAdapter.getCount() > 1) {
                    removeCallbacks(autoPlayTask);
                    postDelayed(autoPlayTask, AUTO_PLAY_DELAY);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the self-reposting task once the view leaves the window. This class does not
        // restart it when the view is attached again.
        removeCallbacks(autoPlayTask);
    }
}
