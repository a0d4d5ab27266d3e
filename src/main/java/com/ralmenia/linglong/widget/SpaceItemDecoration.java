package com.ralmenia.linglong.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Blank spacing for grids of cards: the same space between columns, at the row edges and below
 * each item, none for the first headerCount items nor for items from setItemCount on (a footer).
 */
public class SpaceItemDecoration extends DividerDecoration {

    public SpaceItemDecoration(Context context, int headerCount) {
        super(LinearLayoutManager.VERTICAL);
        setHeaderCount(headerCount);
    }

    public void setSpace(int space) {
        size = space;
        startEdge = space;
        endEdge = space;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
}
