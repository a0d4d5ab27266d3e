/*
 * Shows a single header image whose URL comes from the fragment arguments under TAG_HEADER_URL,
 * loaded through ImageLoader into iv_icon.
 */
package com.ralmenia.linglong.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralmenia.linglong.R;
import com.ralmenia.linglong.utils.ImageLoader;

public class TagHeaderFragment extends BaseFragment {

    public static final String TAG_HEADER_URL = "TAG_HEADER_URL";
    private ImageView iconView;
    private String headerUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tag_header;
    }

    @Override
    protected void initView(View contentView) {
        Bundle bundle = getArguments();
        // Without arguments headerUrl stays null and is still passed to ImageLoader.
        if (bundle != null) {
            this.headerUrl = bundle.getString(TAG_HEADER_URL);
        }
        iconView = (ImageView) contentView.findViewById(R.id.iv_icon);
        ImageLoader.loadImage(activity, headerUrl, iconView);
    }
}
