// SKELETON: filled by issue 13
package com.ralmenia.linglong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralmenia.linglong.model.UserInfoDetail;

import java.util.List;

/**
 * List adapter of the users found by a search.
 */
public class UserAdapter extends BaseAdapter {
    private final Context context;
    private List<UserInfoDetail> users;

    public UserAdapter(Context context) {
        this.context = context;
    }

    public void clearData() {
    }

    public void appendData(List<UserInfoDetail> users) {
    }

    public void replaceData(List<UserInfoDetail> users) {
        this.users = users;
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
