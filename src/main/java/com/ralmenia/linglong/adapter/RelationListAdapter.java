/*
 * Backs a user list in which each row shows a user's name, description and avatar from a
 * UserInfoDetail list, reusing recycled row views through a tag-held holder. The list can be
 * replaced or appended to, and nothing here notifies the view.
 */
package com.ralmenia.linglong.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenia.linglong.R;
import com.ralmenia.linglong.model.UserInfoDetail;
import com.ralmenia.linglong.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RelationListAdapter extends BaseAdapter {
    private List<UserInfoDetail> users;
    private Context context;

    public RelationListAdapter(Context context) {
        this.context = context;
        this.users = new ArrayList<UserInfoDetail>();
    }

    /**
     * Unlike addUsers, this has no null check; a null list would make getCount throw, so callers
     * must pass a list.
     */
    public void setUsers(List<UserInfoDetail> users) {
        this.users = users;
    }

    public void addUsers(List<UserInfoDetail> users) {
        if (null != users) {
            this.users.addAll(users);
        }
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int i) {
        return users.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The holder is created and tagged only for newly inflated views, then read back from the
        // tag for every row.
        UserInfoDetail user = users.get(i);
        RelationListViewHolder viewHolder;
        if (view == null) {
            view = (LayoutInflater.from(context)).inflate(
                    R.layout.relation_list_item, null);
            viewHolder = new RelationListViewHolder();
            viewHolder.avatarView = (ImageView) view
                    .findViewById(R.id.friend_head);
            viewHolder.nameView = (TextView) view.findViewById(R.id.friend_name);
            viewHolder.descriptionView = (TextView) view
                    .findViewById(R.id.friend_description);
            view.setTag(viewHolder);
        }

        viewHolder = (RelationListViewHolder) view.getTag();
        viewHolder.nameView.setText(user.getName());
        String description = user.getDescription();
        // A null description becomes an empty string, so a recycled row always has its old text
        // overwritten.
        if(description==null){
            description = "";
        }
        viewHolder.descriptionView.setText(description);
        String headImgUrl = user.getHead_img();
        // An empty or null URL shows the default head drawable; setting it in the else branch also
        // clears a recycled row's old avatar.
        if (!TextUtils.isEmpty(headImgUrl)) {
            ImageLoader.loadImage(context, headImgUrl,
                    viewHolder.avatarView);
        } else {
            viewHolder.avatarView
                    .setImageResource(R.drawable.default_salon_card_head_img);
        }
        return view;
    }

    class RelationListViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView descriptionView;
    }
}
