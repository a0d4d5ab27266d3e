/*
 * Supplies GoodsListFragment with the goods-by-tag API and its request parameters. It reads the
 * tag id and the title from the arguments before the base class sets up its view.
 */
package com.ralmenia.linglong.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.protocal.ApiType;
import com.ralmenia.linglong.api.protocal.RequestParams;

/**
 * A shop category (arguments "EXTRA_TITLE", "EXTRA_TAG_ID"): the goods of one tag, a page at a
 * time; without a tag, all goods.
 */
public class CategoryFragment extends GoodsListFragment {
    private int tagId;

    @Override
    protected void initView(View view) {
        // The arguments are read before super.initView, so tagId and the title are in place before
        // the base class builds its view.
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing EXTRA_TAG_ID reads as 0, and 0 is then sent as the tagId.
            tagId = arguments.getInt("EXTRA_TAG_ID");
            ((TextView) view.findViewById(R.id.titlebar_title)).setText(arguments.getString("EXTRA_TITLE"));
        }
        super.initView(view);
    }

    @Override
    public ApiType getApiType() {
        return ApiType.COMMODITY_BY_TAG;
    }

    @Override
    public RequestParams createRequestParams(int page, int size) {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("size", size);
        params.put("tagId", tagId);
        return params;
    }
}
