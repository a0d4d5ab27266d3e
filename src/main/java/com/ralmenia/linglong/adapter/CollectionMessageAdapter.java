/*
 * Binds collection notification messages to rows that show the sender, a relative time, an
 * optional state text, a description and a salon block with its image and title, and tints unread
 * rows. Callers manage the list through setMessages, addMessages and clearMessages, and getView
 * reads it by position. Each tap posts an OpenFragmentEvent on the default EventBus. The avatar
 * opens the user profile, and the description opens the participation page for the message's salon
 * and post. The salon block marks the message read through the base class before it opens the
 * salon detail, and it is the only tap that marks a message read.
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
import com.ralmenia.linglong.fragment.ActivityFragment;
import com.ralmenia.linglong.fragment.FriendListFragment;
import com.ralmenia.linglong.fragment.ParticipationFragment;
import com.ralmenia.linglong.fragment.SalonDetailFragment;
import com.ralmenia.linglong.fragment.UserInfoFragment;
import com.ralmenia.linglong.model.Message;
import com.ralmenia.linglong.utils.CommonUtils;
import com.ralmenia.linglong.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 收藏消息
 *
 */
public class CollectionMessageAdapter extends BaseMessageAdapter {
    private Context context;
    /**
     * Empty until data arrives. setMessages swaps in the caller's list object by reference, so
     * clearing here also clears that list.
     */
    private List<Message> messages;

    public CollectionMessageAdapter(Context context) {
        this.context = context;
        messages = new ArrayList<>();
    }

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
        // Position is used as the id, so an id follows the row order, not the message.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Message message = messages.get(position);
        // Views are inflated and looked up once per new row; recycled rows reuse the holder kept
        // in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_msg_collection, null);
            CollectionViewHolder viewHolder = new CollectionViewHolder();
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.hiv_avatar);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.salonContentView = (TextView) convertView.findViewById(R.id.tv_salon_content);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.stateView = (TextView) convertView.findViewById(R.id.tv_state);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.tv_description);
            viewHolder.salonDetailLayout = convertView.findViewById(R.id.ll_salon_detail);
            convertView.setTag(viewHolder);
        }
        CollectionViewHolder viewHolder = (CollectionViewHolder) convertView.getTag();
        viewHolder.nameView.setText(message.getName());
        viewHolder.timeView.setText(CommonUtils.formatTimeAgo(message.getStamp()));
        // set avatar image
        ImageLoader.loadImage(context, message.getHeadImg(), viewHolder.avatar, R.drawable.me_head_big);
        ImageLoader.loadImage(context, message.getSalonImg(), viewHolder.icon);
        // All three click listeners are rebuilt on each bind so they capture this row's message
        // and position, not those of the item a recycled view showed earlier.
        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                openUserProfile(message.getUserId());
            }
        });
        // Blank state text is replaced by an empty string before display; otherwise the message
        // text is shown as is.
        viewHolder.stateView.setText(CommonUtils.isBlank(message.getMessage()) ? "" : message.getMessage());
        viewHolder.descriptionView.setText(message.getContent());
        viewHolder.salonContentView.setText(message.getTitle());
        viewHolder.descriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Uses getPostId directly as the participation id. Unlike MessageListAdapter, it
                // has no fallback from a reply id, and this tap does not mark the message read.
                openParticipation(message.getSalonId(), message.getPostId());
            }

        });
        viewHolder.salonDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                markAsRead(position);
                openSalonPage(message.getSalonId());
            }
        });

        // Read flag 0 marks a row unread and gets the tinted background. Other values set white,
        // which also clears a tint from a recycled row.
        if (message.getReadFlag() == 0) {
            convertView.setBackgroundColor(Color.parseColor("#FFF6F2"));
        } else {
            convertView.setBackgroundColor(Color.WHITE);
        }
        return convertView;
    }

    private void openActivityPage(int id) {
        ActivityFragment activityFragment = new ActivityFragment();
        Bundle args = new Bundle();
        args.putInt("KEY_ACTIVITY_ID", id);
        activityFragment.setArguments(args);
        EventBus.getDefault().post(new OpenFragmentEvent(activityFragment));
    }

    private void openSalonPage(int id) {
        SalonDetailFragment salonDetailFragment = new SalonDetailFragment();
        Bundle args = new Bundle();
        args.putInt("extra_salon_id", id);
        salonDetailFragment.setArguments(args);
        EventBus.getDefault().post(new OpenFragmentEvent(salonDetailFragment));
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

    private void openParticipation(int salonId, int participationId) {
        ParticipationFragment participationFragment = new ParticipationFragment();
        Bundle args = new Bundle();
        // The participation id and salon id go under the same keys that
        // MessageListAdapter.openParticipation uses.
        args.putInt("SALON_TAKEPART_ID", participationId);
        args.putInt("EXTRA_SALON_ID", salonId);
        participationFragment.setArguments(args);
        EventBus.getDefault().post(new OpenFragmentEvent(participationFragment));
    }


    /**
     * Caches the child views of one row and is stored as the row view's tag at inflation.
     */
    class CollectionViewHolder {
        ImageView avatar;
        TextView nameView;
        TextView timeView;
        ImageView icon;
        TextView stateView;
        TextView descriptionView;
        TextView salonContentView;
        View salonDetailLayout;
    }
}
