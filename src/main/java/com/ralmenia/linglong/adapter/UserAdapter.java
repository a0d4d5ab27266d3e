/*
 * Shows users found by a search, and each row opens UserDetailActivity with that user's id. A row
 * keeps its current user in its tag, so the one click listener set when the row is inflated reads
 * the right user even after the row is recycled. clearData redraws the list at once; appendData
 * and replaceData only change the data, and the caller must call notifyDataSetChanged.
 */
package com.ralmenia.linglong.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.app.UserDetailActivity;
import com.ralmenia.linglong.model.UserInfoDetail;
import com.ralmenia.linglong.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of the users found by a search: head image, name and description per row; a row
 * opens that user's profile.
 */
public class UserAdapter extends BaseAdapter {
    private final Context context;
    private List<UserInfoDetail> users = new ArrayList<>();

    public UserAdapter(Context context) {
        this.context = context;
    }

    public void clearData() {
        users.clear();
        notifyDataSetChanged();
    }

    public void appendData(List<UserInfoDetail> users) {
        // Adds to whatever list is current, which after replaceData is the caller's own list.
        this.users.addAll(users);
    }

    public void replaceData(List<UserInfoDetail> users) {
        // Keeps the caller's list itself rather than a copy.
        this.users = users;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_user_list_item, parent, false);
            // Set only when the row is inflated; a recycled row keeps this listener.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    UserInfoDetail user = (UserInfoDetail) v.getTag();
                    context.startActivity(new Intent(context, UserDetailActivity.class)
                            .putExtra("extra_user_id", user.getId()));
                }
            });
        }
        UserInfoDetail user = users.get(position);
        // Retagged on every bind so the listener reads this position's user.
        convertView.setTag(user);
        ImageLoader.loadImage(context, user.getHead_img(), (ImageView) convertView.findViewById(R.id.search_user_head));
        ((TextView) convertView.findViewById(R.id.search_user_name)).setText(user.getName());
        TextView description = (TextView) convertView.findViewById(R.id.search_user_description);
        description.setText(user.getDescription());
        // Hides the description when it is null or empty, and shows it again otherwise, so a
        // recycled hidden row shows the next user's text.
        description.setVisibility(user.getDescription() == null || user.getDescription().isEmpty() ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
