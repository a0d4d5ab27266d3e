/*
 * Binds a list of follow notification messages to rows that show the sender's avatar, name and
 * relative time, and tints unread rows. Callers fill the shared list through setMessages,
 * addMessages or clearMessages, and getView reads it by position on each bind. Tapping the avatar
 * posts an OpenFragmentEvent for that user's profile. Tapping the row first marks the message read
 * through the base class and then opens the friend list. All navigation goes through the default
 * EventBus rather than starting screens directly.
 */
package com.ralmenia.linglong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.event.OpenFragmentEvent;
import com.ralmenia.linglong.fragment.FriendListFragment;
import com.ralmenia.linglong.fragment.UserInfoFragment;
import com.ralmenia.linglong.model.Message;
import com.ralmenia.linglong.utils.CommonUtils;
import com.ralmenia.linglong.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 新的关注我的
 *
 */
public class AttentionNotifyAdapter extends BaseMessageAdapter {

    private static final String TAG = AttentionNotifyAdapter.class.getSimpleName();
    private Context context;
    /**
     * Starts as an empty list so counts and lookups work before any data arrives; setMessages can
     * replace it with the caller's own list object.
     */
    private List<Message> messages;

    public AttentionNotifyAdapter(Context context) {
        this.context = context;
        messages = new ArrayList<>();
    }

    /**
     * A null argument is ignored and the current list is kept. A non-null list is kept by
     * reference, so later clearMessages or addMessages calls also change the caller's list.
     */
    public void setMessages(List<Message> messages) {
        if (messages != null)
            this.messages = messages;
    }

    @Override
    public List<Message> getMessages() {
        return messages;
    }

    public void clearMessages() {
        messages.clear();
    }

    public void addMessages(List<Message> msgs) {
        if (msgs != null)
            messages.addAll(msgs);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id follows the row order, not the message.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Message message = messages.get(position);
        // A row is inflated only when there is no recycled view. The holder stored in its tag
        // caches the child views, so later binds skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notifycation_attention, null);
            AttentionViewHolder viewHolder = new AttentionViewHolder();
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.hiv_avatar);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(viewHolder);
        }
        AttentionViewHolder viewHolder = (AttentionViewHolder) convertView.getTag();
        viewHolder.nameView.setText(message.getName());
        viewHolder.timeView.setText(CommonUtils.formatTimeAgo(message.getStamp()));
        ImageLoader.loadImage(context, message.getHeadImg(), viewHolder.avatar);
        // Both listeners are replaced on every bind so they capture this row's message and
        // position, not those of the item a recycled view showed before.
        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                openUserProfile(message.getUserId());
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                markAsRead(position);
                // Passes list type 2 and the fixed title, the same arguments MessageListAdapter
                // passes for message type 81.
                openFriendList(2, "关注我的");
            }
        });

        // A read flag of 0 means unread and gets the tinted background. Any other value sets
        // white, which also clears a tint left on a recycled row.
        if (message.getReadFlag() == 0) {
            convertView.setBackgroundColor(Color.parseColor("#FFF6F2"));
        } else {
            convertView.setBackgroundColor(Color.WHITE);
        }
        return convertView;
    }

    private void openUserProfile(int userId) {
        UserInfoFragment userInfoFragment = new UserInfoFragment();
        Bundle args = new Bundle();
        args.putInt("extra_user_id", userId);
        userInfoFragment.setArguments(args);
        EventBus.getDefault().post(new OpenFragmentEvent(userInfoFragment));
    }

    private void openFriendList(int type, String title) {
        FriendListFragment friendListFragment = new FriendListFragment();
        Bundle args = new Bundle();
        args.putInt("extra_friend_type", type);
        args.putInt("extra_user_id", 0);
        args.putString("extra_user_title", title);
        friendListFragment.setArguments(args);
        EventBus.getDefault().post(new OpenFragmentEvent(friendListFragment));
    }

    class AttentionViewHolder {
        ImageView avatar;
        TextView nameView;
        TextView timeView;
    }
}
