package com.ralmenia.linglong.fragment;

import com.ralmenia.linglong.adapter.MessageInteractAdapter;
import com.ralmenia.linglong.model.BaseMessageV2;
import com.ralmenia.linglong.model.Message;

public class InteractMessageFragment extends BaseMessageFragment {
    private MessageInteractAdapter adapter;
    @Override
    public int getMessageType() {
        return 7;
    }

    @Override
    public String getTitle() {
        return "互动";
    }

    @Override
    public void markAllRead() {
        for (Message message:adapter.getMessages()){
            message.setReadFlag(1);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResponse(String response) {
        BaseMessageV2 messageInfo = new com.google.gson.Gson().fromJson(response, BaseMessageV2.class);
        boolean init = false;
        if (adapter == null) {
            adapter = new MessageInteractAdapter(_mActivity);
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
