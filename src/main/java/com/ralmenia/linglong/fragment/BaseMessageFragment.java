// SKELETON: filled by issue 11
package com.ralmenia.linglong.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Base of the message pages of one message type: the list of messages, pull to refresh, and
 * marking all read.
 */
public abstract class BaseMessageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    protected ListView listView;

    /** The message category this page shows. */
    public abstract int getMessageType();

    public abstract String getTitle();

    public abstract void markAllRead();

    /** Takes the server's answer (JSON) for one page of messages. */
    public abstract void onResponse(String response);

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onClick(View v) {
    }
}
