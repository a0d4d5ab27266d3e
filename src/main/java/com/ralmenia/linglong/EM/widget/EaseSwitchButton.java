/*
 * Shows a two-state switch as two image views inflated from a layout, with one visible and the
 * other hidden at a time. The constructor reads optional open and closed drawables and a starting
 * status from XML attributes, then swaps in the drawables before applying that status. The state
 * is not stored as a field; it lives in the open image's visibility, which the two switch methods
 * set and isSwitchOpen reads back.
 */
package com.ralmenia.linglong.EM.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralmenia.linglong.R;

public class EaseSwitchButton extends FrameLayout {
    private ImageView openImage;
    private ImageView closeImage;

    public EaseSwitchButton(Context context) {
        this(context, null);
    }

    /**
     * The defStyle argument is dropped, so any default style passed here has no effect beyond the
     * two-argument path.
     */
    public EaseSwitchButton(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public EaseSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EaseSwitchButton);
        Drawable openImg = ta.getDrawable(R.styleable.EaseSwitchButton_switchOpenImage);
        Drawable closeImg = ta.getDrawable(R.styleable.EaseSwitchButton_switchCloseImage);
        int status = ta.getInt(R.styleable.EaseSwitchButton_switchStatus, 0);
        // All attribute values are copied out before recycling, because the TypedArray must not be
        // read after recycle.
        ta.recycle();
        LayoutInflater.from(context).inflate(R.layout.ease_widget_switch_button, this);
        openImage = (ImageView)findViewById(R.id.iv_switch_open);
        closeImage = (ImageView)findViewById(R.id.iv_switch_close);
        if (openImg != null) {
            openImage.setImageDrawable(openImg);
        }
        if (closeImg != null) {
            closeImage.setImageDrawable(closeImg);
        }
        // Status 1 starts the switch closed; any other value, including the default 0, leaves the
        // visibilities as the inflated layout sets them.
        if (status == 1) {
            switchToClosed();
        }
    }

    public void switchToClosed() {
        openImage.setVisibility(View.INVISIBLE);
        closeImage.setVisibility(View.VISIBLE);
    }

    public void switchToOpen() {
        openImage.setVisibility(View.VISIBLE);
        closeImage.setVisibility(View.INVISIBLE);
    }

    /**
     * The switch counts as closed whenever the open image is INVISIBLE or GONE, so visibility must
     * only be changed through the two switch methods.
     */
    public boolean isSwitchOpen() {
        return openImage.getVisibility() == View.VISIBLE;
    }
}
