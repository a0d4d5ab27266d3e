package com.ralmenia.linglong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.ralmenia.linglong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Editor of a salon's rules on the rule layout of {@link SalonEditRuleLayout}: the first rule line
 * always shows, up to four more show one at a time as rules are added (each in its holder
 * v_hold2..v_hold5). The first line has the main hint, the others the extra one.
 */
public class SalonRulesLayout extends SalonEditRuleLayout {
    private static final int[] RULE_IDS = {R.id.et_rule1, R.id.et_rule2, R.id.et_rule3, R.id.et_rule4, R.id.et_rule5};
    private static final int[] HOLDER_IDS = {0, R.id.v_hold2, R.id.v_hold3, R.id.v_hold4, R.id.v_hold5};

    public SalonRulesLayout(Context context) {
        super(context);
    }

    public SalonRulesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The hints of the first rule line and of the added ones. */
    public void setHint(String first, String second) {
        setHintText(first, second);
    }

    public void setHintText(String first, String second) {
        for (int i = 0; i < RULE_IDS.length; i++) {
            rule(i).setHint(i == 0 ? first : second);
        }
    }

    /** Shows the next rule line with the given text (null: empty); nothing when all five show. */
    public void addRule(String rule) {
        for (int i = 1; i < HOLDER_IDS.length; i++) {
            View holder = findViewById(HOLDER_IDS[i]);
            if (holder.getVisibility() != VISIBLE) {
                holder.setVisibility(VISIBLE);
                rule(i).setText(rule);
                rule(i).requestFocus();
                return;
            }
        }
    }

    /** The texts of the rule lines that show and are not blank, in order. */
    public List<String> getRules() {
        List<String> rules = new ArrayList<String>();
        for (int i = 0; i < RULE_IDS.length; i++) {
            String text = rule(i).getText().toString().trim();
            if ((i == 0 || findViewById(HOLDER_IDS[i]).getVisibility() == VISIBLE) && text.length() > 0) {
                rules.add(text);
            }
        }
        return rules;
    }

    /** Shows the rules (at most five), the first in the first line. */
    public void setData(List<String> rules) {
        for (int i = 0; i < rules.size() && i < RULE_IDS.length; i++) {
            if (i == 0) {
                rule(0).setText(rules.get(0));
            } else {
                addRule(rules.get(i));
            }
        }
    }

    private EditText rule(int index) {
        return (EditText) findViewById(RULE_IDS[index]);
    }
}
