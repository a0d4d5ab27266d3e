package com.ralmenia.linglong.app;

import android.support.v7.widget.GridLayoutManager;

class AttentionAreaActivity$3$2 extends GridLayoutManager.SpanSizeLookup {
    final AttentionAreaActivity$3 this$1;

    final GridLayoutManager val$manager;

    AttentionAreaActivity$3$2(AttentionAreaActivity$3 this$1, final GridLayoutManager val$manager) {
        this.this$1 = this$1;
        this.val$manager = val$manager;
    }

    /**
     * View types 1 and 2 fill the whole row. Every other cell takes one span, so tiles sit three
     * per row.
     */
    @Override
    public int getSpanSize(int position) {
        if (this$1.getItemViewType(position) == 1 || this$1.getItemViewType(position) == 2) {
            return this.val$manager.getSpanCount();
        }
        return 1;
    }
}
