package com.ralmenia.linglong.fragment;

import android.widget.BaseAdapter;

import com.ralmenia.linglong.R;
import com.ralmenia.linglong.adapter.SalonCardAdapter;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.SalonApi;
import com.ralmenia.linglong.model.BaseSalonCard;
import com.ralmenia.linglong.model.Page;

/**
 * The 推荐 page of the Home tab: the salon feed of every label as salon cards, pulled down to
 * refresh, the next page loaded at the end of the list; a double tap on the Home tab goes back to
 * the top and refreshes.
 */
public class RecommendFragment extends FeedFragment<BaseSalonCard> implements ConfirmListener {
    protected static final String PAGE_SIZE = "20";
    private SalonCardAdapter cardAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_salon_card_list;
    }

    /** The label whose salons the page shows; 0 for all of them. */
    protected int getLabel() {
        return 0;
    }

    @Override
    public void onConfirm() {
        listView.setSelection(0);
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    protected BaseAdapter createAdapter() {
        return cardAdapter = new SalonCardAdapter(activity);
    }

    @Override
    protected void request(int nextPage, IResponseCallback<BaseSalonCard> callback) {
        SalonApi.getSalonsByLabel(String.valueOf(getLabel()), "2", String.valueOf(nextPage), PAGE_SIZE, callback);
    }

    @Override
    protected Page pageOf(BaseSalonCard result) {
        return result.getPage();
    }

    @Override
    protected void show(BaseSalonCard result, boolean firstPage) {
        if (firstPage) {
            cardAdapter.setCards(result.getSalon());
        } else {
            cardAdapter.addCards(result.getSalon());
        }
    }
}
