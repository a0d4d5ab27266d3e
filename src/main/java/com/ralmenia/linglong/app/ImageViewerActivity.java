/*
 * Shows a swipeable full-screen series of images with a position label such as 3/5. initViews
 * builds the list from the list extra, or falls back to the single address extra, and closes at
 * once if neither gives anything. The start index is clamped into range, then the pager is moved
 * there and the label is set. PageListener keeps the label in step as pages change.
 */
package com.ralmenia.linglong.app;

import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralmenia.linglong.BaseActivity;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.utils.ImagePreviewHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for viewing images full screen, swiped through: the list "EXTRA_IMAGE_URL_ARR" opened at
 * "EXTRA_IMAGE_INDEX", or the one image "extra_url"; images are addresses or image keys. A tap
 * closes it.
 */
public class ImageViewerActivity extends BaseActivity {
    public static final String EXTRA_IMAGE_URL_ARR = "EXTRA_IMAGE_URL_ARR";
    public static final String EXTRA_IMAGE_INDEX = "EXTRA_IMAGE_INDEX";
    public static final String EXTRA_URL = "extra_url";

    private final List<String> urls = new ArrayList<String>();
    private TextView indexView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_viewer;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initViews() {
        Serializable list = getIntent().getSerializableExtra(EXTRA_IMAGE_URL_ARR);
        // A missing extra is null and fails instanceof, so the single-image extra is tried
        // instead.
        if (list instanceof List) {
            urls.addAll((List<String>) list);
        } else if (!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_URL))) {
            urls.add(getIntent().getStringExtra(EXTRA_URL));
        }
        // The empty check comes before any view is touched, so the screen closes before its pager
        // is set up.
        if (urls.isEmpty()) {
            finish();
            return;
        }
        indexView = (TextView) findViewById(R.id.tv_image_index);
        ViewPager pager = (ViewPager) findViewById(R.id.vp_images);
        pager.setAdapter(new ImagePreviewHelper.ImagePagerAdapter(this, urls, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
        pager.addOnPageChangeListener(new PageListener());
        // Clamped to 0..size-1: with 3 images, an index of 7 opens the third and -2 opens the
        // first.
        int index = Math.max(0, Math.min(getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0), urls.size() - 1));
        pager.setCurrentItem(index);
        showIndex(index);
    }

    private void showIndex(int position) {
        // position is 0-based, so the first image reads 1/N.
        indexView.setText((position + 1) + "/" + urls.size());
    }

    private class PageListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            showIndex(position);
        }
    }
}
