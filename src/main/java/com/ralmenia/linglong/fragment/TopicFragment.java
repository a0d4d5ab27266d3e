package com.ralmenia.linglong.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmenia.linglong.app.SalonCategoryActivity;

/**
 * The salons of a label (arguments "EXTRA_TOPIC", "EXTRA_TOPIC_ID"), as the main screen's feeds
 * open it. The label page is SalonCategoryActivity: this hands its arguments on to it (the label id
 * also as EXTRA_LABEL) and steps back, so back from the label page returns to the feed.
 */
public class TopicFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            Intent intent = new Intent(getActivity(), SalonCategoryActivity.class);
            intent.putExtra(SalonCategoryActivity.EXTRA_TOPIC, args.getString("EXTRA_TOPIC"));
            intent.putExtra(SalonCategoryActivity.EXTRA_TOPIC_ID, args.getString("EXTRA_TOPIC_ID"));
            intent.putExtra(SalonCategoryActivity.EXTRA_LABEL, args.getString("EXTRA_TOPIC_ID"));
            startActivity(intent);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                pop();
            }
        });
    }
}
