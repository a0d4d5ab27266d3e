/*
 * Supplies BaseMessageFragment with message type 5 and its title, and builds the notice list from
 * each page answer. The adapter is made and set on the list with the first answer; later answers
 * replace or extend its rows, depending on the page number.
 */
package com.ralmenia.linglong.fragment;

import com.ralmenia.linglong.adapter.MessageNoticeAdapter;
import com.ralmenia.linglong.model.BaseMessageV2;
import com.ralmenia.linglong.model.Message;

/**
 * Page of the official notices (message type 5); a tap on one opens what it is about.
 */
public class GfNotifyMessageFragment extends BaseMessageFragment {
    private MessageNoticeAdapter adapter;

    @Override
    public int getMessageType() {
        return 5;
    }

    @Override
    public String getTitle() {
        return "官方通知";
    }

    @Override
    public void markAllRead() {
        // Only the messages already loaded are flagged; the base class calls this after the server
        // has marked the whole type read.
        for (Message message : adapter.getMessages()) {
            message.setReadFlag(1);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResponse(String response) {
        BaseMessageV2 messageInfo = new com.google.gson.Gson().fromJson(response, BaseMessageV2.class);
        boolean init = false;
        // The adapter is created on the first answer, which is why markAllRead relies on the base
        // class's currentPage check.
        if (adapter == null) {
            adapter = new MessageNoticeAdapter(_mActivity);
            init = true;
        }
        // Page 1, on first load or refresh, replaces the rows; later pages append.
        if (messageInfo.getMessages().getCurrentPage() == 1) {
            adapter.setMessages(messageInfo.getMessages().getResults());
        } else {
            adapter.addMessages(messageInfo.getMessages().getResults());
        }
        // setAdapter shows the rows on first use; later pages need only a notify.
        if (init) {
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
