/*
 * A FrameLayout that fills itself with the salon_rule_layout view; every constructor chains to the
 * three-argument one, so the inflation happens exactly once per instance.
 */
package com.ralmenia.linglong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ralmenia.linglong.R;

public class SalonEditRuleLayout extends FrameLayout{

    public SalonEditRuleLayout(Context context) {
        this(context, null);
    }

    public SalonEditRuleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SalonEditRuleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflated with no parent, so the root's layout_ attributes are dropped and addView gives
        // it FrameLayout's default match_parent size.
        View view = View.inflate(getContext(), R.layout.salon_rule_layout, null);

        view.findViewById(R.id.et_rule1);
        view.findViewById(R.id.et_rule2);
        view.findViewById(R.id.v_hold2);
        view.findViewById(R.id.et_rule3);
        view.findViewById(R.id.v_hold3);
        view.findViewById(R.id.et_rule4);
        view.findViewById(R.id.v_hold4);
        view.findViewById(R.id.et_rule5);
        view.findViewById(R.id.v_hold5);
        addView(view);
    }
}
