package com.ralmenia.linglong.fragment;

import android.widget.BaseAdapter;

import com.ralmenia.linglong.adapter.SalonFeedAdapter;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.SalonApi;
import com.ralmenia.linglong.model.BaseSalonCard;
import com.ralmenia.linglong.model.SalonCard;

import java.util.List;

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
    protected void request(int nextPage, String pageSize, IResponseCallback<BaseSalonCard> callback) {
        SalonApi.getFollowingList(String.valueOf(nextPage), pageSize, callback);
    }

    @Override
    protected void show(List<SalonCard> cards, boolean firstPage) {
        if (firstPage) {
            feedAdapter.replaceData(cards);
        } else {
            feedAdapter.appendData(cards);
        }
    }
}
