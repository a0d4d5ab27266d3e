package com.ralmenia.linglong.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.ralmenia.linglong.adapter.AttentionNotifyAdapter;
import com.ralmenia.linglong.model.BaseMessageV2;
import com.ralmenia.linglong.model.Message;

public class AttentionMessageFragment extends BaseMessageFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private AttentionNotifyAdapter adapter;

    @Override
    public int getMessageType() {
        return 2;
    }

    @Override
    public String getTitle() {
        return "关注";
    }

    @Override
    public void markAllRead() {
        for (Message message : adapter.getMessages()) {
            message.setReadFlag(1);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResponse(String response) {
        BaseMessageV2 messageInfo = new com.google.gson.Gson().fromJson(response, BaseMessageV2.class);
        boolean init = false;
        if (adapter == null) {
            adapter = new AttentionNotifyAdapter(_mActivity);
            init = true;
        }
        if (messageInfo.getMessages().getCurrentPage() == 1) {
            adapter.setMessages(messageInfo.getMessages().getResults());
        } else {
            adapter.addMessages(messageInfo.getMessages().getResults());
        }

        if (init) {
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
