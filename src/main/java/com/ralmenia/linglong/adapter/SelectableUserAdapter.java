/*
 * Shows recommended users in a grid with a check mark, and a tap on a cell toggles its user in or
 * out of a selection list. The selection is kept in tap order in one list that getSelectedUsers
 * returns as it is, so callers see later taps too. After each tap every cell is redrawn and the
 * listener's checkSelection is called.
 */
package com.ralmenia.linglong.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenia.linglong.R;
import com.ralmenia.linglong.model.HotUser;
import com.ralmenia.linglong.model.UserInfoDetail;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter of recommended users that the user selects to follow: a tap on a cell selects or
 * deselects its user; it keeps the selection in tap order.
 */
public class SelectableUserAdapter extends BaseAdapter {
    private final Activity activity;
    private final OnSelectionChangeListener listener;
    /**
     * setData stores the caller's list itself. It must not be null, since getCount reads its size.
     */
    private List<HotUser> users = new ArrayList<>();
    /**
     * Final and never cleared by setData, so users picked before new data arrives stay selected.
     */
    private final ArrayList<UserInfoDetail> selected = new ArrayList<>();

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
        notifyDataSetChanged();
    }

    public ArrayList<UserInfoDetail> getSelectedUsers() {
        return selected;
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
                : LayoutInflater.from(activity).inflate(R.layout.item_hotuser_layout, parent, false);
        final HotUser user = users.get(position);
        // The URL is the image base URL with head_img appended directly.
        ImageLoader.loadImage(activity, AppUtils.getImageBaseUrl() + user.getHead_img(), (ImageView) view.findViewById(R.id.iv_avatar));
        ((TextView) view.findViewById(R.id.tv_name)).setText(user.getName());
        ((TextView) view.findViewById(R.id.tv_content)).setText(user.getDescription());
        ((ImageView) view.findViewById(R.id.user_checker)).setImageResource(
                selected.contains(user) ? R.drawable.hot_user_checked : R.drawable.hot_user_unchecked);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns true only when the user was selected, matched by equals, so a tap
                // deselects or else selects. Taps on A, B, A leave [B].
                if (!selected.remove(user)) {
                    selected.add(user);
                }
                notifyDataSetChanged();
                // Runs after every toggle; the listener given to the constructor must be non-null.
                listener.checkSelection();
            }
        });
        return view;
    }
}
