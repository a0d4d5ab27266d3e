/*
 * The constructor reads the label text from the layout attributes, then adds a label and a Switch
 * side by side. The two public methods only forward to the switch, so checking and its callback
 * are all the switch's.
 */
package com.ralmenia.linglong.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ralmenia.linglong.R;

/**
 * A settings row: the label given as android:text in the layout on the left, a switch on the
 * right. Checking and its listener are the switch's.
 */
public class TextSwitchButtonLayout extends LinearLayout {
    private final Switch switchButton;

    public TextSwitchButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Only android:text is requested, so it sits at index 0. The array is recycled right after
        // reading, as TypedArray requires.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        TextView label = new TextView(context);
        label.setText(a.getText(0));
        a.recycle();
        label.setTextSize(15);
        label.setTextColor(getResources().getColor(R.color.widget_text));
        // Zero width with weight 1 gives the label all the spare width, which pushes the switch to
        // the right edge.
        addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        switchButton = new Switch(context);
        addView(switchButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setChecked(boolean checked) {
        // The switch calls its change listener when this changes its state, so set the state
        // before the listener to avoid a callback.
        switchButton.setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchButton.setOnCheckedChangeListener(listener);
    }
}
