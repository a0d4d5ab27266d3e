/*
 * Each image URL gets one page, built lazily by the adapter and filled through the listener.
 * setImageResources swaps in new lists and rebuilds all pages. One self-reposting Runnable drives
 * autoplay. startPlay, touches and attach/detach each cancel it before any repost, so at most one
 * run is pending at a time. The playing flag remembers that autoplay was asked for, so touches and
 * reattaching can resume it.
 */
package com.ralmenia.linglong.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * A banner carousel: one page per image URL, loaded and clicked through the ImageCycleListener.
 * After startPlay it moves to the next page every PLAY_DELAY ms (back to the first after the last)
 * while it holds more than one image; a touch holds it until the finger lifts.
 */
public class ImageCycleView extends FrameLayout {
    private static final long PLAY_DELAY = 3000;

    public interface ImageCycleListener {
        void onImageClick(int position, View imageView);

        void loadImage(String url, ImageView imageView);
    }

    private final ViewPager viewPager;
    private final ArrayList<String> urls = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();
    private ImageCycleListener listener;
    /**
     * Set only by startPlay and never cleared here, so once play starts, every finger lift and
     * reattach restarts the timer.
     */
    private boolean playing;

    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            // With one image or none the page stays put, but the task still reposts itself, so
            // play starts once more images arrive. With 3 images on page 2, (2 + 1) % 3 = 0 goes
            // back to the first.
            if (urls.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % urls.size(), true);
            }
            postDelayed(this, PLAY_DELAY);
        }
    };

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The titles list may be shorter than the URLs; a page with no title gets no content
            // description.
            image.setContentDescription(position < titles.size() ? titles.get(position) : null);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pages exist only after setImageResources, because the count is 0 until then,
                    // so this is the listener given there.
                    listener.onImageClick(position, v);
                }
            });
            container.addView(image, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // The view is already in the container when the listener loads into it, so a load that
            // finishes at once still shows.
            listener.loadImage(urls.get(position), image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and recreate every page, so new URLs
            // show even at positions already built.
            return POSITION_NONE;
        }
    };

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.setAdapter(adapter);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /** Shows the images anew, each page titled by the title at its position. */
    public void setImageResources(ArrayList<String> imageUrls, ArrayList<String> imageTitles, ImageCycleListener listener) {
        this.listener = listener;
        // The URLs and titles are copied into this view's own lists, so later edits to the
        // caller's lists change nothing until the next call.
        urls.clear();
        urls.addAll(imageUrls);
        titles.clear();
        titles.addAll(imageTitles);
        adapter.notifyDataSetChanged();
    }

    public void startPlay() {
        playing = true;
        // Removing first keeps one pending run, so calling startPlay twice does not double the
        // speed.
        removeCallbacks(playTask);
        postDelayed(playTask, PLAY_DELAY);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The page never moves under the finger; the timer stays off until the finger lifts.
            removeCallbacks(playTask);
        } else if (playing && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            removeCallbacks(playTask);
            postDelayed(playTask, PLAY_DELAY);
        }
        // The pager still gets every event, so swipes and page clicks work while the timer is
        // handled.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playing) {
            // Detaching removed the pending run, so play resumes here.
            startPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The run is removed so no page changes are posted while the view is off screen.
        removeCallbacks(playTask);
    }
}
