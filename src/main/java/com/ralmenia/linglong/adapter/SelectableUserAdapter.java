// SKELETON: filled by issue 6
package com.ralmenia.linglong.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralmenia.linglong.model.HotUser;
import com.ralmenia.linglong.model.UserInfoDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter of recommended users that the user selects to follow; it keeps the selection.
 */
public class SelectableUserAdapter extends BaseAdapter {
    private final Activity activity;
    private final OnSelectionChangeListener listener;
    private List<HotUser> users;

    /** The selection has changed. */
    public interface OnSelectionChangeListener {
        void checkSelection();
    }

    public SelectableUserAdapter(Activity activity, OnSelectionChangeListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setData(List<HotUser> users) {
        this.users = users;
    }

    public ArrayList<UserInfoDetail> getSelectedUsers() {
        return new ArrayList<UserInfoDetail>();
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
