/*
 * setData rebuilds the column each call: a heading line, then one plain TextView per rule, in list
 * order.
 */
package com.ralmenia.linglong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Shows a salon's rules above the take-part editor: a heading, then the rules numbered one a line.
 */
public class SalonRuleHeader extends LinearLayout {

    public SalonRuleHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public SalonRuleHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setData(List<String> rules) {
        // Old lines are removed so a new call replaces rather than appends; ["a","b"] gives "1. a"
        // and "2. b".
        removeAllViews();
        addLine("沙龙规则", 0xFF333333);
        for (int i = 0; i < rules.size(); i++) {
            addLine((i + 1) + ". " + rules.get(i), 0xFF666666);
        }
    }

    private void addLine(String text, int color) {
        TextView line = new TextView(getContext());
        line.setText(text);
        line.setTextColor(color);
        line.setTextSize(14);
        // Padding is in pixels, not dp.
        line.setPadding(0, 4, 0, 4);
        addView(line);
    }
}
