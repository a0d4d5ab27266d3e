package com.ralmenia.linglong.adapter;

import android.content.Context;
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

/**
 * List adapter of the users who favourited a salon; items are UserInfoDetail (head, name, the
 * line they wrote about themselves).
 */
public class UserListAdapter extends BaseAdapter {
    private final Context context;
    private List<UserInfoDetail> users = new ArrayList<UserInfoDetail>();

    public UserListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<UserInfoDetail> users) {
        this.users = users == null ? new ArrayList<UserInfoDetail>() : new ArrayList<UserInfoDetail>(users);
    }

    /** Adds a further page of users. */
    public void addData(List<UserInfoDetail> more) {
        if (more != null) {
            users.addAll(more);
        }
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_fav_user, parent, false);
        UserInfoDetail user = users.get(position);
        ((TextView) view.findViewById(R.id.tv_fav_user_name)).setText(user.getName());
        ((TextView) view.findViewById(R.id.tv_fav_user_desc)).setText(user.getDescription());
        ImageLoader.loadImage(context, user.getHead_img(), (ImageView) view.findViewById(R.id.iv_fav_user_head),
                R.drawable.default_salon_card_head_img);
        return view;
    }
}
