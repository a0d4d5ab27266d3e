// SKELETON: filled by issue 7
package com.ralmenia.linglong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Shows a salon's rules above the take-part editor.
 */
public class SalonRuleHeader extends LinearLayout {

    public SalonRuleHeader(Context context) {
        super(context);
    }

    public SalonRuleHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<String> rules) {
    }
}
