// SKELETON: filled by issue 12
package com.ralmenia.linglong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralmenia.linglong.model.UserInfoDetail;

import java.util.List;

/**
 * List adapter of a user's relations (followed users, fans); items are UserInfoDetail.
 */
public class RelationAdapter extends BaseAdapter {
    private final Context context;
    private List<UserInfoDetail> relations;

    public RelationAdapter(Context context) {
        this.context = context;
    }

    public void setRelations(List<UserInfoDetail> relations) {
        this.relations = relations;
    }

    public void appendRelations(List<UserInfoDetail> relations) {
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
