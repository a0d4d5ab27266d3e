/*
 * Backs the official-notice message list. Each row shows the message text and a relative time with
 * a read or unread background. A tap calls markAsRead with the position, then dispatchMessage
 * sends the message by its numeric type to a screen: participation, a salon, a comment, a web
 * page, the notice list, a friend list or an H5 page. Most targets are fragments posted as an
 * OpenFragmentEvent on the default EventBus, but the H5 page is started directly as an Activity.
 * Some paths also log analytics events before or after navigating.
 */
package com.ralmenia.linglong.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.AppConstants;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.app.MedalH5Activity;
import com.ralmenia.linglong.event.OpenFragmentEvent;
import com.ralmenia.linglong.fragment.CommentFragment;
import com.ralmenia.linglong.fragment.FriendListFragment;
import com.ralmenia.linglong.fragment.MessageHomeFragment;
import com.ralmenia.linglong.fragment.ParticipationFragment;
import com.ralmenia.linglong.fragment.SalonDetailFragment;
import com.ralmenia.linglong.fragment.UserInfoFragment;
import com.ralmenia.linglong.fragment.WebFragment;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.Message;
import com.ralmenia.linglong.utils.AnalyticsTracker;
import com.ralmenia.linglong.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class MessageNoticeAdapter extends BaseMessageAdapter {
    private static final String TAG = MessageNoticeAdapter.class
            .getSimpleName();
    /**
     * Shared backing list, set to an empty list in the constructor and never set to null
     * afterwards.
     */
    private List<Message> messages;
    private Context context;

    public MessageNoticeAdapter(Context context) {
        this.context = context;
        this.messages = new ArrayList<Message>();
    }

    /**
     * Ignores null. Otherwise it takes the caller's list itself, so clearMessages and addMessages
     * act on that same object. Nothing here notifies the view.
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
     * Appends in place; null is ignored.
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
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        // Final so the click listener can capture this row's message.
        final Message message = messages.get(position);

        MessageNoticeViewHolder viewHolder;

        // New views are inflated and their two text views cached in a tag holder; recycled views
        // skip this.
        if (convertView == null) {
            convertView = (LayoutInflater.from(context))
                    .inflate(R.layout.item_msg_guanfangtongzhi, null);
            viewHolder = new MessageNoticeViewHolder();
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.timeView = (TextView) convertView
                    .findViewById(R.id.tv_time);
            convertView.setTag(viewHolder);
        }
        viewHolder = (MessageNoticeViewHolder) convertView.getTag();

        viewHolder.contentView.setText(message.getMessage());
        viewHolder.timeView.setText(CommonUtils.formatTimeAgo(message.getStamp()));

        // Rebound on every call so the captured position and message match the row now shown.
        // markAsRead runs before any navigation.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                markAsRead(position);
                dispatchMessage(message);
            }
        });

        // Unread (readFlag 0) gets the tinted colour and any other value gets white, set in both
        // branches for recycled rows.
        if (message.getReadFlag() != 0) {
            convertView.setBackgroundColor(Color.WHITE);
        } else {
            convertView.setBackgroundColor(Color.parseColor("#FFF6F2"));
        }

        return convertView;
    }

    /**
     * Types that share a case share a target; for example, 3, 11 and 19 all open participation. 82
     * and 83 both open friend type 4 and differ only in the title. Any type not listed does
     * nothing beyond the markAsRead that ran before.
     */
    private void dispatchMessage(Message message) {
        switch (message.getType()) {
            case 3:
            case 5:
            case 7:
            case 11:
            case 18:
            case 19:
                openParticipation(message);
                break;
            case 10:
            case 20:
            case 30:
                openSalon(message);
                break;
            case 15:
            case 16:
            case 17:
                openCommentDetail(message);
                break;
            case 21:
            case 22:
                openWebPage(message);
                break;
            case 31:
                openNoticeList();
                break;
            case 35:
                openMedalPage();
                break;
            case 81:
                openFriendList(2, "关注我的");
                break;
            case 82:
                openFriendList(4, "拉黑我的");
                break;
            case 83:
                openFriendList(4, "取消拉黑");
                break;
        }
    }


    /**
     * Posts a fresh message home fragment with no arguments.
     */
    private void openNoticeList() {
        EventBus.getDefault().post(
                new OpenFragmentEvent(new MessageHomeFragment()));
    }

    /**
     * The URL always comes from the message, but a title is set only for types 21 and 22, the two
     * types dispatched here.
     */
    private void openWebPage(Message message) {

        WebFragment webFragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_URL", message.getUrl());
        if (message.getType() == 21) {
            bundle.putString("extra_title", "玲珑一分钟玩转指南");
        } else if (message.getType() == 22) {
            bundle.putString("extra_title", "怎么才能让我的话题被推荐");
        }
        webFragment.setArguments(bundle);
        EventBus.getDefault().post(new OpenFragmentEvent(webFragment));
    }

    /**
     * Sends the account token, id "1" and platform "android" as query parameters to the fixed URL.
     */
    private void openMedalPage() {
        HashMap<String, String> params = new HashMap<String, String>();
        String token = Account.getAccount().getToken();
        params.put("token", token);
        params.put("id", "1");
        params.put("p", "android");
        openH5Page(AppConstants.JOIN_ALWAYS_URL, params);
    }

    /**
     * Builds url?key=value&... from the map. HashMap iteration order is unspecified, so the order
     * of the parameters can change.
     */
    private void openH5Page(String url, HashMap<String, String> params) {
        String requestUrl;
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append(url);
        urlBuffer.append("?");
        Set<String> keys = params.keySet();
        for (String key : keys) {
            urlBuffer.append(key);
            urlBuffer.append("=");
            urlBuffer.append(params.get(key));
            urlBuffer.append("&");
        }
        // For example, JOIN_ALWAYS_URL with the three medal parameters becomes
        // JOIN_ALWAYS_URL?p=android&id=1&token=abc& before the last & is removed; with an empty
        // map the result ends in a bare ?.
        String bufferText = urlBuffer.toString();
        // 去掉末尾多余的 &
        requestUrl = bufferText.endsWith("&") ? bufferText.substring(0, bufferText.length() - 1) : bufferText;

        // The Intent is built with the application context, but it is started through the
        // adapter's context below.
        Intent intent = new Intent();
        intent.setClass(LinglongApplication.getInstance(), MedalH5Activity.class);
        intent.putExtra(MedalH5Activity.EXTRA_URL, requestUrl);
        // The context must be an Activity: the cast on the next line, which sets the bottom
        // slide-in transition, would throw after the activity had already started.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.fragment_slide_in_bottom,
                R.anim.fragment_slide_out_top);
    }

    /**
     * Opens a single comment, the same way as in the interaction list, with all three ids taken
     * from the message.
     */
    private void openCommentDetail(Message message) {
        CommentFragment commentFragment = new CommentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_post_id", message.getPostId());
        bundle.putInt("EXTRA_COMMENT_ID", message.getCommentId());
        bundle.putInt("extra_salon_id", message.getSalonId());
        bundle.putBoolean("EXTRA_IS_SINGLE_COMMENT", true);
        commentFragment.setArguments(bundle);
        EventBus.getDefault().post(new OpenFragmentEvent(commentFragment));
    }

    private void openUserProfileFromMessage(Message message) {
        if (null != message) {
            int userId = message.getSourceId();
            if (userId == 0) {
                userId = message.getUserId();
            }
            UserInfoFragment userInfoFragment = new UserInfoFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("extra_user_id", userId);
            userInfoFragment.setArguments(bundle);
            EventBus.getDefault().post(new OpenFragmentEvent(userInfoFragment));
        }
    }

    /**
     * Passes user id 0 with the given friend type and title. The callers use type 2 for case 81
     * and type 4 for cases 82 and 83.
     */
    private void openFriendList(int friendType, String title) {
        FriendListFragment fragment = new FriendListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_friend_type", friendType);
        bundle.putInt("extra_user_id", 0);
        bundle.putString("extra_user_title", title);
        fragment.setArguments(bundle);
        EventBus.getDefault().post(new OpenFragmentEvent(fragment));
    }

    class MessageNoticeViewHolder {
        TextView timeView;
        TextView contentView;
    }

    /**
     * Uses the reply id as the participation id and falls back to the post id when the reply id is
     * 0; for example, replyId 0 with postId 42 sends 42. A Umeng event is logged before the
     * fragment is posted.
     */
    private void openParticipation(Message message) {
        int takePartId = message.getReplyId();
        if (takePartId == 0) {
            takePartId = message.getPostId();
        }
        com.umeng.analytics.MobclickAgent.onEvent(context, "GotoParticipationSecondaryPageEvent");
        ParticipationFragment participationFragment = new ParticipationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_SALON_ID", message.getSalonId());
        bundle.putInt("SALON_TAKEPART_ID", takePartId);
        participationFragment.setArguments(bundle);
        EventBus.getDefault().post(new OpenFragmentEvent(participationFragment));
    }

    /**
     * Records a salon_view event with the salon id as a string and the current page name, opens
     * the salon detail, then logs a Umeng event after posting.
     */
    private void openSalon(Message message) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("salon_id", String.valueOf(message.getSalonId()));
        AnalyticsTracker.getInstance().trackEvent("salon_view", properties,
                LinglongApplication.getInstance().getCurrentPageName());
        SalonDetailFragment salonDetailFragment = new SalonDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_salon_id", message.getSalonId());
        salonDetailFragment.setArguments(bundle);
        EventBus.getDefault().post(new OpenFragmentEvent(salonDetailFragment));
        com.umeng.analytics.MobclickAgent.onEvent(context, "GotoSalonEvent");
    }
}
