// SKELETON: filled by issue 8
package com.ralmenia.linglong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Editor of a salon's rules: one line per rule, with hints.
 */
public class SalonRulesLayout extends LinearLayout {

    public SalonRulesLayout(Context context) {
        super(context);
    }

    public SalonRulesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHint(String first, String second) {
    }

    public void setHintText(String first, String second) {
    }

    /** Adds a rule line with the given text (null: empty). */
    public void addRule(String rule) {
    }

    public List<String> getRules() {
        return new ArrayList<String>();
    }

    public void setData(List<String> rules) {
    }
}
