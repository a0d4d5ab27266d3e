/*
 * An ImageView whose measuring is left entirely to ImageView; each instance also works out 150 dp
 * in pixels when it is built.
 */
package com.ralmenia.linglong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralmenia.linglong.utils.AppUtils;

public class AutoImageVIew extends ImageView {
    public AutoImageVIew(Context context) {
        super(context);
    }

    public AutoImageVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoImageVIew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Field initializers run after the ImageView constructor returns, so getContext() is already
     * set here.
     */
    private int defaultHeight = AppUtils.dpToPx(getContext(),150);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
