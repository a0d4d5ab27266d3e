/*
 * Lists a salon's goods with endless paging. initData reads the salon id and asks for page 1. Each
 * successful page is appended to the goods list, which the inner adapter reads directly, and
 * drawing the final row asks for the next page. The loading flag stops a second request while one
 * is pending, and lastPage stops paging after a short page. A tapped row opens its good's address
 * in H5Activity.
 */
package com.ralmenia.linglong.app;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmenia.linglong.BaseActivity;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.CommodityApi;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.model.Commodity;
import com.ralmenia.linglong.model.Result;
import com.ralmenia.linglong.utils.CommonUtils;
import com.ralmenia.linglong.utils.ImageLoader;
import com.ralmenia.linglong.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods of a salon (extra "salonId"), a page at a time as the list reaches its end; a good
 * opens its shop page.
 */
public class ProductsListActivity extends BaseActivity {
    /**
     * Also the test for the end: a page with fewer goods than this is taken as the last one.
     */
    private static final int PAGE_SIZE = 20;

    private final List<Commodity> goods = new ArrayList<>();
    private final GoodsAdapter adapter = new GoodsAdapter();
    /**
     * 0 when the intent has no "salonId" extra.
     */
    private int salonId;
    /**
     * Number of the last page that loaded. It stays unchanged on failure, so the next try asks for
     * the same page again.
     */
    private int page;
    private boolean loading;
    private boolean lastPage;
    private View emptyView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_products_list;
    }

    @Override
    public void initViews() {
        findViewById(R.id.titlebar_left_img_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.products_list_title);
        emptyView = findViewById(R.id.products_empty);
        ListView list = (ListView) findViewById(R.id.products_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ProductsListActivity.this, H5Activity.class);
                // Positions map straight to goods because the list has no header rows.
                intent.putExtra("signurl", goods.get(position).getUrl());
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        salonId = getIntent().getIntExtra("salonId", 0);
        loadPage(1);
    }

    /**
     * Set before the call so getView does not fire a second request for the same page while this
     * one is pending.
     */
    private void loadPage(final int pageToLoad) {
        loading = true;
        CommodityApi.getCommodities(String.valueOf(salonId), String.valueOf(pageToLoad), String.valueOf(PAGE_SIZE),
                new IResponseCallback<Result>() {
                    @Override
                    public void onSuccess(Result result) {
                        loading = false;
                        page = pageToLoad;
                        // A missing list counts as an empty page, which also ends paging.
                        List<Commodity> more = result.getCommodity() == null ? new ArrayList<Commodity>() : result.getCommodity();
                        // E.g. with 45 goods, pages 1 and 2 bring 20 each and page 3 brings 5, so
                        // 5 < 20 ends paging. With exactly 40 goods, a page 3 with 0 goods ends
                        // it.
                        lastPage = more.size() < PAGE_SIZE;
                        goods.addAll(more);
                        adapter.notifyDataSetChanged();
                        // The empty view shows only after a load succeeds and no goods have been
                        // loaded at all.
                        emptyView.setVisibility(goods.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(String msg, int code) {
                        // Clearing the flag without touching page lets the next draw of the last
                        // row retry the same page.
                        loading = false;
                        ToastUtils.show(msg);
                    }
                });
    }

    /** One row per good: picture, name and price; the last row asks for the next page. */
    private class GoodsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return goods.size();
        }

        @Override
        public Object getItem(int position) {
            return goods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_commodity_single, parent, false);
            }
            Commodity good = goods.get(position);
            // The yzimg picture is preferred, and img is used when yzimg is blank.
            ImageLoader.loadImage(ProductsListActivity.this, CommonUtils.isBlank(good.getYzimg()) ? good.getImg() : good.getYzimg(),
                    (ImageView) convertView.findViewById(R.id.iv_commodity_icon));
            ((TextView) convertView.findViewById(R.id.tv_item_commodity_title)).setText(good.getTitle());
            ((TextView) convertView.findViewById(R.id.tv_item_commodity_price)).setText("\u00A5" + good.getPrice() + " \u5143");
            // Drawing the last row is the signal to page on. With 20 goods loaded, row 19 asks for
            // page 2 once, since loading then stays true until the answer arrives.
            if (position == goods.size() - 1 && !loading && !lastPage) {
                loadPage(page + 1);
            }
            return convertView;
        }
    }
}
