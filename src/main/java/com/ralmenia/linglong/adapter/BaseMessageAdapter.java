/*
 * Gives message adapters shared read marking: markAsRead sets the flag of the message at a
 * position in the list a subclass returns from getMessages, redraws the rows, and reports the read
 * to the server.
 */
package com.ralmenia.linglong.adapter;

import android.widget.BaseAdapter;

import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.MessageApi;
import com.ralmenia.linglong.model.Message;

import java.util.List;

public abstract class BaseMessageAdapter extends BaseAdapter {

    protected void markAsRead(int position) {
        Message msg = getMessages().get(position);
        msg.setReadFlag(1);
        notifyDataSetChanged();
        // The id is sent as "type:id", so type 81 and id 1024 give "81:1024". Both callbacks are
        // empty, so the local flag stays 1 even if the request fails.
        MessageApi.readMessage(msg.getType() + ":" + msg.getId(),
                new IResponseCallback<Object>() {

                    @Override
                    public void onSuccess(Object result) {

                    }

                    @Override
                    public void onError(String message, int code) {

                    }
                });
    }

    protected abstract List<Message> getMessages();
}
