/*
 * Lists the goods of earlier recommended salons through COMMODITY_PREVIOUS. GoodsListFragment does
 * the paging and display; this class supplies only the title, the api type and the page
 * parameters.
 */
package com.ralmenia.linglong.fragment;

import android.view.View;
import android.widget.TextView;

import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.protocal.ApiType;
import com.ralmenia.linglong.api.protocal.RequestParams;

/**
 * The earlier recommended salons with their goods, a page at a time.
 */
public class PreviousListFragment extends GoodsListFragment {

    @Override
    protected void initView(View view) {
        ((TextView) view.findViewById(R.id.titlebar_title)).setText(R.string.commodity_previous);
        // The title is set first; super.initView then wires the shared list and the back button.
        super.initView(view);
    }

    @Override
    public ApiType getApiType() {
        return ApiType.COMMODITY_PREVIOUS;
    }

    @Override
    public RequestParams createRequestParams(int page, int size) {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("size", size);
        return params;
    }
}
