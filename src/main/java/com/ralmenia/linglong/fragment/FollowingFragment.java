package com.ralmenia.linglong.fragment;

import android.widget.BaseAdapter;

import com.ralmenia.linglong.adapter.SalonFeedAdapter;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.SalonApi;
import com.ralmenia.linglong.model.BaseSalonCard;

/**
 * The 关注 page of the Home tab (signed in): what the people I follow opened and took part in,
 * newest first, paged and refreshed as the 推荐 page is.
 */
public class FollowingFragment extends RecommendFragment {
    private SalonFeedAdapter feedAdapter;

    @Override
    protected BaseAdapter createAdapter() {
        return feedAdapter = new SalonFeedAdapter(activity);
    }

    @Override
    protected void request(int nextPage, IResponseCallback<BaseSalonCard> callback) {
        SalonApi.getFollowingList(String.valueOf(nextPage), PAGE_SIZE, callback);
    }

    @Override
    protected void show(BaseSalonCard result, boolean firstPage) {
        if (firstPage) {
            feedAdapter.replaceData(result.getSalon());
        } else {
            feedAdapter.appendData(result.getSalon());
        }
    }
}
