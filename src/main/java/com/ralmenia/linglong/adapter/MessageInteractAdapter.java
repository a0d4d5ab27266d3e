/*
 * Backs a message list of comment, like and reply notifications. Each row shows the sender's
 * avatar, name, relative time, action text, content and an icon chosen from the numeric message
 * type. Tapping the avatar opens the sender's profile. Tapping the row calls markAsRead with its
 * position, then builds a fragment for the message type with its ids in a Bundle and posts it as
 * an OpenFragmentEvent on the default EventBus, so this adapter never shows a screen itself. The
 * rows read one shared list, which the set, clear and add methods change without notifying the
 * view.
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
import com.ralmenia.linglong.fragment.ActivityPostFragment;
import com.ralmenia.linglong.fragment.CommentFragment;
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
 * 消息互动列表, 主要是评论和点赞
 */
public class MessageInteractAdapter extends BaseMessageAdapter {
    private static final String TAG = MessageInteractAdapter.class
            .getSimpleName();
    /**
     * Backing list that every position indexes into; it is never null, because the constructor
     * creates it and setMessages ignores null.
     */
    private List<Message> messages;
    private Context context;

    public MessageInteractAdapter(Context context) {
        this.context = context;
        this.messages = new ArrayList<Message>();
    }

    /**
     * A null argument keeps the current list. A non-null list is adopted by reference, so later
     * clearMessages or addMessages calls also change the caller's list. Nothing here calls
     * notifyDataSetChanged.
     */
    public void setMessages(List<Message> messages) {
        if (null != messages) {
            this.messages = messages;
        }
    }

    @Override
    public List<Message> getMessages() {
        return messages;
    }

    public void clearMessages() {
        messages.clear();
    }

    /**
     * Appends to the current list, which may be one handed in through setMessages; null is
     * ignored.
     */
    public void addMessages(List<Message> messages) {
        if (null != messages) {
            this.messages.addAll(messages);
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids are not stable across list changes.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // Declared final so the click listeners below can capture this row's message.
        final Message message = messages.get(position);
        MessageInteractViewHolder viewHolder;
        // Inflates and looks up the child views only when there is no recycled view to reuse, then
        // caches them in a holder stored as the view's tag.
        if (convertView == null) {
            convertView = (LayoutInflater.from(context))
                    .inflate(R.layout.item_msg_interact, null);
            viewHolder = new MessageInteractViewHolder();
            viewHolder.avatarView = (ImageView) convertView
                    .findViewById(R.id.hiv_avatar);
            viewHolder.typeIconView = (ImageView) convertView
                    .findViewById(R.id.iv_description);
            viewHolder.actionView = (TextView) convertView
                    .findViewById(R.id.tv_action);
            viewHolder.nameView = (TextView) convertView
                    .findViewById(R.id.tv_name);
            viewHolder.timeView = (TextView) convertView
                    .findViewById(R.id.tv_time);
            viewHolder.descriptionView = (TextView) convertView
                    .findViewById(R.id.tv_description);
            convertView.setTag(viewHolder);
        }

        // Reads the holder from the tag for both new and recycled views, so everything below
        // rebinds every field.
        viewHolder = (MessageInteractViewHolder) convertView.getTag();

        viewHolder.nameView.setText(message.getName());
        viewHolder.timeView.setText(CommonUtils.formatTimeAgo(message
                .getStamp()));
        // The drawable shown while loading or on failure is the default head image.
        ImageLoader.loadImage(context, message.getHeadImg(),
                viewHolder.avatarView, R.drawable.me_head_big);
        // A new listener is set on every bind because it captures this row's message; a recycled
        // view would otherwise open the previous row's user.
        viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                openUserProfile(message.getUserId());
            }
        });
        viewHolder.actionView.setText(message.getMessage());
        viewHolder.descriptionView.setText(message.getContent());
        final int type = message.getType();
        // 根据消息类型选择图标
        switch (type) {
            // Several codes share one icon: 3, 11 and 111 use msg_good, 5 and 113 use msg_take, 7
            // and 115 use msg_reply, and 15 to 17 use msg_comment.
            case 3:
                viewHolder.typeIconView.setImageResource(R.drawable.msg_good);
                break;
            case 5:
                viewHolder.typeIconView.setImageResource(R.drawable.msg_take);
                break;
            case 7:
                viewHolder.typeIconView.setImageResource(R.drawable.msg_reply);
                break;
            case 11:
                viewHolder.typeIconView.setImageResource(R.drawable.msg_good);
                break;
            case 15:
                viewHolder.typeIconView.setImageResource(R.drawable.msg_comment);
                break;
            case 16:
                viewHolder.typeIconView.setImageResource(R.drawable.msg_comment);
                break;
            case 17:
                viewHolder.typeIconView.setImageResource(R.drawable.msg_comment);
                break;
            case 111:
                viewHolder.typeIconView.setImageResource(R.drawable.msg_good);
                break;
            case 113:
                viewHolder.typeIconView.setImageResource(R.drawable.msg_take);
                break;
            case 115:
                viewHolder.typeIconView.setImageResource(R.drawable.msg_reply);
                break;
        }

        // The row is marked read before it navigates. For example, type 16 opens the
        // single-comment view with the salon, post and comment ids, while type 5 opens
        // participation with the salon id and the post id. A type matched by no branch, such as
        // one with only an icon case, is just marked read.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                markAsRead(position);
                if (type == 102) {
                    openSalonDetail(message.getSalonId());
                } else if (type == 15
                        || type == 16
                        || type == 17) {
                    openCommentDetail(message.getSalonId(), message.getPostId(), message.getCommentId());
                } else if (type == 5 || type == 7
                        || type == 3
                        || type == 11) {
                    openParticipation(message.getSalonId(), message.getPostId());
                } else if (type == 115) {
                    openPostDetail(message.getSalonId(), message.getPostId());
                } else if (type == 111
                        || type == 113) {
                    openActivityDetail(message.getSalonId());
                }
            }
        });

        // A readFlag of 0 gives the tinted unread background and anything else gives white; both
        // branches set a colour so a recycled row never keeps the old one.
        if (message.getReadFlag() != 0) {
            convertView.setBackgroundColor(Color.WHITE);
        } else {
            convertView.setBackgroundColor(Color.parseColor("#FFF6F2"));
        }

        return convertView;
    }

    /**
     * Passes both ids under the activity keys the post fragment reads, then leaves showing the
     * fragment to whatever handles OpenFragmentEvent.
     */
    private void openPostDetail(int salonId, int postId) {
        ActivityPostFragment activityPostFragment = new ActivityPostFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_ACTIVITY_ID", salonId);
        bundle.putInt("KEY_ACTIVITY_POST_ID", postId);
        activityPostFragment.setArguments(bundle);
        EventBus.getDefault().post(new OpenFragmentEvent(activityPostFragment));
    }

    /**
     * The salon id from the message is passed here as the activity id, under the same key that
     * openPostDetail uses.
     */
    private void openActivityDetail(int activityId) {
        ActivityFragment activityFragment = new ActivityFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_ACTIVITY_ID", activityId);
        activityFragment.setArguments(bundle);
        EventBus.getDefault().post(new OpenFragmentEvent(activityFragment));
    }

    /**
     * Only the salon id is passed, under the lower-case extra_salon_id key.
     */
    private void openSalonDetail(int salonId) {
        SalonDetailFragment salonDetailFragment = new SalonDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_salon_id", salonId);
        salonDetailFragment.setArguments(bundle);
        EventBus.getDefault().post(new OpenFragmentEvent(salonDetailFragment));
    }

    /**
     * Opens the profile for the user id the avatar listener captured.
     */
    private void openUserProfile(int userId) {
        UserInfoFragment userInfoFragment = new UserInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_user_id", userId);
        userInfoFragment.setArguments(bundle);
        EventBus.getDefault().post(new OpenFragmentEvent(userInfoFragment));
    }

    private void openFriendList(int friendType, String title) {
        FriendListFragment fragment = new FriendListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_friend_type", friendType);
        bundle.putInt("extra_user_id", 0);
        bundle.putString("extra_user_title", title);
        fragment.setArguments(bundle);
        EventBus.getDefault().post(new OpenFragmentEvent(fragment));
    }

    /**
     * The callers in this class pass the message's post id as takePartId.
     */
    private void openParticipation(int salonId, int takePartId) {
        ParticipationFragment fragment = new ParticipationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("SALON_TAKEPART_ID", takePartId);
        bundle.putInt("EXTRA_SALON_ID", salonId);
        fragment.setArguments(bundle);
        EventBus.getDefault().post(new OpenFragmentEvent(fragment));
    }

    /**
     * Puts the post, comment and salon ids under their keys, and the true flag asks the comment
     * fragment for a single comment.
     */
    private void openCommentDetail(int salonId, int postId, int commentId) {
        CommentFragment commentFragment = new CommentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_post_id", postId);
        bundle.putInt("EXTRA_COMMENT_ID", commentId);
        bundle.putInt("extra_salon_id", salonId);
        bundle.putBoolean("EXTRA_IS_SINGLE_COMMENT", true);
        commentFragment.setArguments(bundle);
        EventBus.getDefault().post(new OpenFragmentEvent(commentFragment));
    }

    /**
     * Holds the child views found once at inflation, so rebinding needs no further lookups.
     */
    class MessageInteractViewHolder {

        ImageView avatarView;
        ImageView typeIconView;
        TextView actionView;
        TextView nameView;
        TextView timeView;
        TextView descriptionView;

    }

}
