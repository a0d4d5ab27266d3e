package com.ralmenia.linglong.widget;

import android.content.Context;

/**
 * A DividerDecoration with no edges, made with the divider size; setDivider changes the size.
 */
public class DividerItemDecoration extends DividerDecoration {

    public DividerItemDecoration(Context context, int orientation, int dividerSize) {
        super(orientation, null, dividerSize, 0, 0);
    }

    public void setDivider(int dividerSize) {
        setSize(dividerSize);
    }
}
