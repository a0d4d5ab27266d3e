/*
 * Loads salon cards a page at a time into a vertical RecyclerView and opens a salon's web detail
 * on tap. initData and refreshData load page 1. The scroll listener calls loadMore when the last
 * row is visible, and loadMore asks for page + 1 only while no load runs and more pages remain.
 * load picks the user's salon list when the arguments hold EXTRA_USER_ID, and otherwise the label
 * list set by setParams. Its callback replaces or extends the adapter's items, records page and
 * totalPage, and clears the loading flag.
 */
package com.ralmenia.linglong.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenia.linglong.R;
import com.ralmenia.linglong.adapter.BaseCommodityAdapter;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.SalonApi;
import com.ralmenia.linglong.app.SalonCategoryActivity;
import com.ralmenia.linglong.model.BaseSalonCard;
import com.ralmenia.linglong.model.SalonCard;
import com.ralmenia.linglong.utils.ImageLoader;
import com.ralmenia.linglong.utils.ToastUtils;
import com.ralmenia.linglong.web.SalonDetailWebActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of salon cards: the salons of a label in one order (setParams; the tabs of
 * SalonCategoryActivity, whose pull-to-refresh calls refreshData), or those a user opened (argument
 * EXTRA_USER_ID; a profile's tab). A row opens the salon; scrolling to the end loads the next page.
 */
public class SalonListFragment extends BaseFragment {
    private static final String PAGE_SIZE = "20";

    /**
     * When no EXTRA_USER_ID argument is given, type and topicId must be set through setParams
     * before the first load, since they go straight into the label request.
     */
    private int type;
    private String topicId;
    private TextView emptyView;
    private SalonRowAdapter adapter;
    /**
     * page is the last page loaded and totalPage the count from the server. Both start at 0, so
     * loadMore does nothing until a first load answers.
     */
    private int page;
    private int totalPage;
    /**
     * This stays set for the whole time a request is out, so fast scrolling cannot start a second
     * request for the same page.
     */
    private boolean loading;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_salon_list;
    }

    /** Which salons (1 hot, 2 latest, 3 KOL) of which topic (label) to list. */
    public void setParams(int type, String topicId, String topicName) {
        this.type = type;
        this.topicId = topicId;
    }

    @Override
    protected void initView(View view) {
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SalonRowAdapter(activity, new ArrayList<SalonCard>());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // On an empty list both sides are -1, so this also fires, and loadMore's checks
                // decide whether anything is sent.
                if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadMore();
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        refreshData();
    }

    public void refreshData() {
        load(1);
    }

    @Override
    protected void loadMore() {
        if (!loading && page < totalPage) {
            load(page + 1);
        }
    }

    private void load(final int toPage) {
        loading = true;
        IResponseCallback<BaseSalonCard> callback = new IResponseCallback<BaseSalonCard>() {
            @Override
            public void onSuccess(BaseSalonCard result) {
                loaded();
                List<SalonCard> items = adapter.getItems();
                // Page 1 replaces the list, so a refresh does not duplicate rows; later pages are
                // appended.
                if (toPage == 1) {
                    items.clear();
                }
                if (result.getSalon() != null) {
                    items.addAll(result.getSalon());
                }
                page = toPage;
                // Without a page block, the loaded page is taken as the last, e.g. loading page 3
                // gives totalPage 3 and stops further loads.
                totalPage = result.getPage() == null ? toPage : result.getPage().getTotal_page();
                adapter.notifyDataSetChanged();
                // The empty text shows only when no rows remain after this answer.
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(String msg, int code) {
                loaded();
                ToastUtils.show(msg);
            }
        };
        Bundle args = getArguments();
        if (args != null && args.containsKey("EXTRA_USER_ID")) {
            // The user's list is requested with the fixed type "1" and the same page size as the
            // label list.
            SalonApi.getPersonalSalonList(String.valueOf(args.getInt("EXTRA_USER_ID")), "1",
                    String.valueOf(toPage), PAGE_SIZE, callback);
        } else {
            SalonApi.getSalonsByLabel(topicId, String.valueOf(type), String.valueOf(toPage), PAGE_SIZE, callback);
        }
    }

    /** The answer is in: the label page's pull-to-refresh spinner stops. */
    private void loaded() {
        loading = false;
        // Only SalonCategoryActivity has a refresh spinner to stop; other hosts skip this.
        if (activity instanceof SalonCategoryActivity) {
            ((SalonCategoryActivity) activity).hotSalonListWrapper.setRefreshing(false);
        }
    }

    /** Rows of salon cards (image, title, creator and counts); a tap opens the salon. */
    public static class SalonRowAdapter extends BaseCommodityAdapter<SalonCard> {

        public SalonRowAdapter(Context context, List<SalonCard> cards) {
            super(context, cards, R.layout.item_label_salon);
        }

        @Override
        public BaseViewHolder createViewHolder(ViewGroup parent, int viewType, View itemView) {
            return new BaseViewHolder(itemView, this);
        }

        @Override
        public void bindViewHolder(BaseViewHolder holder, final SalonCard card, int position, int type) {
            View row = holder.itemView;
            ImageLoader.loadImage(getContext(), card.getSalon_bg_img(), (ImageView) row.findViewById(R.id.iv_img));
            ((TextView) row.findViewById(R.id.tv_title)).setText(card.getSalon_title());
            ((TextView) row.findViewById(R.id.tv_info)).setText(getContext().getString(R.string.label_salon_info,
                    card.getSalon_creater_name(), card.getPv_count(), card.getFav_count()));
            // The listener captures this row's card, so it is set anew on every bind to follow
            // view recycling.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), SalonDetailWebActivity.class);
                    intent.putExtra(SalonDetailWebActivity.EXTRA_SALON_ID, card.getSalonId());
                    getContext().startActivity(intent);
                }
            });
        }
    }
}
