// SKELETON: filled by issue 11
package com.ralmenia.linglong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralmenia.linglong.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of the notification messages.
 */
public class NotificationAdapter extends BaseAdapter {
    private final Context context;
    private List<Message> messages = new ArrayList<Message>();

    public NotificationAdapter(Context context) {
        this.context = context;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    public void appendMessages(List<Message> messages) {
    }

    public void clearMessages() {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
