// SKELETON: filled by issue 9
package com.ralmenia.linglong.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A small row of the special topics of a label.
 */
public class SpecialTopicsSmall extends LinearLayout {

    public SpecialTopicsSmall(Context context) {
        super(context);
    }

    public SpecialTopicsSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(String label) {
    }
}
