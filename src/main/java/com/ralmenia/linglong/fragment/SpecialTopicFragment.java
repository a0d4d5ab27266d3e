/*
 * Shows one special topic in a list whose first row is a header. initView builds the list with an
 * empty salon adapter and an unfilled header. initData reads the special's id from the page
 * address and asks SpecialApi for it, and the answer fills the header and replaces the adapter's
 * rows. The header and adapter fields are shared between the two steps, so the answer can only be
 * shown once initView has set them.
 */
package com.ralmenia.linglong.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.SpecialApi;
import com.ralmenia.linglong.model.SalonCard;
import com.ralmenia.linglong.model.SingleSpecial;
import com.ralmenia.linglong.utils.ImageLoader;
import com.ralmenia.linglong.utils.ToastUtils;

import java.util.ArrayList;

/**
 * One special topic (arguments "KEY_URL", the special's page address with its "specialid", and
 * "extra_title"): its image and title, then its salons; a salon row opens the salon.
 */
public class SpecialTopicFragment extends BaseFragment {
    private SalonListFragment.SalonRowAdapter adapter;
    private View header;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_special_topic;
    }

    @Override
    protected void initView(View view) {
        ((TextView) view.findViewById(R.id.tv_name)).setText(getArguments().getString("extra_title"));
        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new SalonListFragment.SalonRowAdapter(activity, new ArrayList<SalonCard>());
        // Inflated against the list so that its layout params suit the list, but not attached
        // (false); the adapter takes it as its header row.
        header = LayoutInflater.from(activity).inflate(R.layout.item_special, recyclerView, false);
        adapter.addHeaderView(header);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // For a page address ending in ?specialid=12, the id is "12"; it is passed on as a string,
        // unparsed.
        String id = Uri.parse(getArguments().getString("KEY_URL")).getQueryParameter("specialid");
        SpecialApi.getSingleSpecial(id, new IResponseCallback<SingleSpecial>() {
            @Override
            public void onSuccess(SingleSpecial result) {
                // The answer can arrive after the fragment has left its activity, and getString
                // below needs an attached fragment, so a late answer is dropped.
                if (!isAdded()) {
                    return;
                }
                ImageLoader.loadImage(activity, result.getSpecial().getImg(),
                        (ImageView) header.findViewById(R.id.special_bg_img));
                ((TextView) header.findViewById(R.id.special_title)).setText(result.getSpecial().getTitle());
                ((TextView) header.findViewById(R.id.special_count)).setText(
                        getString(R.string.label_special_count, String.valueOf(result.getSpecial().getSaloncount())));
                // Clearing first makes each answer replace the rows rather than add to them; a
                // null salon list leaves the topic with no rows.
                adapter.getItems().clear();
                if (result.getSalon() != null) {
                    adapter.getItems().addAll(result.getSalon());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String msg, int code) {
                ToastUtils.show(msg);
            }
        });
    }
}
