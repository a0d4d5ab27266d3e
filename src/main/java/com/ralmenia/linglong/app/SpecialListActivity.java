/*
 * Two modes share this activity. With a data Uri, initViews hides the list and title bar, shows a
 * SpecialTopicFragment for that address and returns early, leaving refreshLayout null so loadData
 * does nothing. Otherwise the list mode pages through specials: onRefresh loads page 1, which
 * clears the specials list, and loadMore asks for the next page. Every answer updates page,
 * totalPage, the footer text and the empty view. The inner adapter reads specials directly, and
 * each row restarts this activity in the single-special mode.
 */
package com.ralmenia.linglong.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmenia.linglong.AppConstants;
import com.ralmenia.linglong.BaseActivity;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.SpecialApi;
import com.ralmenia.linglong.fragment.SpecialTopicFragment;
import com.ralmenia.linglong.model.Special;
import com.ralmenia.linglong.model.SpecialByPage;
import com.ralmenia.linglong.utils.ImageLoader;
import com.ralmenia.linglong.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The special topics of a label (extras EXTRA_LABEL_ID, EXTRA_TITLE), a page at a time: pull to
 * refresh, the footer row or scrolling to the end loads more, a row opens its special. Started with
 * a special's page address as data (the "openspecial" link, a row) it shows that one special.
 */
public class SpecialListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Kept as a string because the paging values passed to SpecialApi are strings.
     */
    private static final String PAGE_SIZE = "10";

    SwipeRefreshLayout refreshLayout;
    boolean atBottom;

    private final List<Special> specials = new ArrayList<>();
    private SpecialRowAdapter adapter;
    private TextView footerText;
    private TextView emptyView;
    /**
     * Last page that loaded. Together with totalPage it decides whether loadMore has anything to
     * ask for.
     */
    private int page;
    private int totalPage;
    private boolean loading;

    @Override
    public int getLayoutId() {
        return R.layout.activity_special_list;
    }

    @Override
    public void initViews() {
        Uri special = getIntent().getData();
        // A data Uri selects the single-special mode, and its text becomes the fragment's KEY_URL
        // argument.
        if (special != null) {
            findViewById(R.id.srl_wrapper).setVisibility(View.GONE);
            SpecialTopicFragment fragment = new SpecialTopicFragment();
            Bundle args = new Bundle();
            args.putString("KEY_URL", special.toString());
            args.putString("extra_title", "专题");
            fragment.setArguments(args);
            findViewById(R.id.titlebar).setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
            // Returning here leaves refreshLayout, adapter and the footer unset. loadData relies
            // on the null refreshLayout to skip loading in this mode.
            return;
        }
        String title = getIntent().getStringExtra("EXTRA_TITLE");
        // A missing title shows just the suffix, while a given one gets the suffix appended.
        setTitleText(title == null ? "专题" : title + "专题");
        emptyView = (TextView) findViewById(R.id.tv_empty);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_wrapper);
        refreshLayout.setColorSchemeResources(R.color.linglong_vi_color);
        refreshLayout.setOnRefreshListener(this);
        ListView listView = (ListView) findViewById(R.id.lv_list);
        View footer = getLayoutInflater().inflate(R.layout.footer_no_more_content, listView, false);
        footerText = (TextView) footer.findViewById(R.id.footer_text);
        // The footer is added before setAdapter, which older Android versions require for footer
        // views.
        listView.addFooterView(footer);
        adapter = new SpecialRowAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new SpecialListItemClickListener(this));
        listView.setOnScrollListener(new SpecialListScrollListener(this));
    }

    @Override
    public void loadData() {
        // Null only in the single-special mode, where there is no list to fill.
        if (refreshLayout != null) {
            refreshLayout.post(new SpecialListRefreshRunnable(this));
            // Page 1 is requested at once rather than waiting for a pull gesture.
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        load(1);
    }

    /**
     * Asks for nothing while a load is pending or once page has reached totalPage, e.g. page 3 of
     * 3.
     */
    void loadMore() {
        if (!loading && page < totalPage) {
            load(page + 1);
        }
    }

    /**
     * Has no pending-load check of its own, so a refresh always sends a request.
     */
    private void load(final int toPage) {
        loading = true;
        // A label of 0, or no label extra, is sent as null rather than as "0".
        int label = getIntent().getIntExtra("EXTRA_LABEL_ID", 0);
        SpecialApi.getSpecialsByPage(String.valueOf(toPage), PAGE_SIZE, label == 0 ? null : String.valueOf(label),
                new IResponseCallback<SpecialByPage>() {
                    @Override
                    public void onSuccess(SpecialByPage result) {
                        loading = false;
                        refreshLayout.setRefreshing(false);
                        // Page 1 replaces the list, so a pull to refresh does not duplicate rows.
                        if (toPage == 1) {
                            specials.clear();
                        }
                        if (result.getSpecials() != null) {
                            specials.addAll(result.getSpecials());
                        }
                        // page follows the request made, not a value from the answer.
                        page = toPage;
                        totalPage = result.getTotal_page();
                        adapter.notifyDataSetChanged();
                        // E.g. with totalPage 3, the footer offers more after page 1 or 2 and says
                        // there is no more after page 3.
                        footerText.setText(page < totalPage ? R.string.label_load_more : R.string.label_no_more);
                        footerText.setVisibility(View.VISIBLE);
                        // Depends on the whole list, not on the page just loaded.
                        emptyView.setVisibility(specials.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(String msg, int code) {
                        // page and totalPage keep their values, so a later loadMore asks for the
                        // same page again.
                        loading = false;
                        refreshLayout.setRefreshing(false);
                        ToastUtils.show(msg);
                    }
                }, false);
    }

    /** Rows of specials: image, title and salon count; a tap opens the special. */
    private class SpecialRowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return specials.size();
        }

        @Override
        public Object getItem(int position) {
            return specials.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_special, parent, false);
            }
            final Special special = specials.get(position);
            ImageLoader.loadImage(SpecialListActivity.this, special.getImg(),
                    (ImageView) convertView.findViewById(R.id.special_bg_img));
            ((TextView) convertView.findViewById(R.id.special_title)).setText(special.getTitle());
            ((TextView) convertView.findViewById(R.id.special_count)).setText(
                    getString(R.string.label_special_count, String.valueOf(special.getSaloncount())));
            // Set on each bind because rows are reused and must open the special they now show.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SpecialListActivity.this, SpecialListActivity.class);
                    // The detail address plus "specialid=" and the id forms the data Uri that the
                    // single-special mode reads.
                    intent.setData(Uri.parse(AppConstants.SPECIAL_TOPIC_DETAIL + "specialid=" + special.getId()));
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
