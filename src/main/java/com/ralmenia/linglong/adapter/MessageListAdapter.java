/*
 * Binds the general message list, where each message's numeric type decides both how its row looks
 * and where a tap leads. getView shows the sender name, the message text and an optional salon
 * title, and hides or restyles parts for certain types. The adapter itself is the single click
 * handler, attached once per row view. Each bind writes the current position into the clickable
 * views' tags so the handler can find the message. A tap routes by type to a fragment posted on
 * the default EventBus, a web page or an H5 activity. It then marks an unread message read locally
 * and on the server.
 */
package com.ralmenia.linglong.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.AppConstants;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.MessageApi;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MessageListAdapter extends BaseAdapter implements View.OnClickListener {
    private static final String TAG = MessageListAdapter.class.getSimpleName();
    private Context context;
    /**
     * Empty until data arrives. setMessages keeps the caller's list by reference, so clearMessages
     * empties that list too.
     */
    private List<Message> messages;

    public MessageListAdapter(Context context) {
        this.context = context;
        messages = new ArrayList<>();
    }

    public void setMessages(List<Message> messages) {
        if (messages != null)
            this.messages = messages;
    }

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
        // Position serves as the id, so an id tracks the row order rather than the message.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Message message = messages.get(position);
        int type = message.getType();
        // Listeners are registered only when a row is inflated. Because the listener is the
        // adapter itself, only the position tags below need refreshing when a row is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.message_list_item, null);
            ListViewHolder viewHolder = new ListViewHolder();
            viewHolder.ownerName = (TextView) convertView.findViewById(R.id.message_owner_name);
            viewHolder.ownerName.setOnClickListener(this);
            viewHolder.title = (TextView) convertView.findViewById(R.id.message_title);
            viewHolder.title.setOnClickListener(this);
            viewHolder.topPart = convertView.findViewById(R.id.message_top_part);
            viewHolder.topPart.setOnClickListener(this);
            viewHolder.salonLayout = convertView.findViewById(R.id.message_salon);
            viewHolder.salonLayout.setOnClickListener(this);
            viewHolder.salonTitle = (TextView) convertView.findViewById(R.id.message_salon_title);
            convertView.setTag(viewHolder);

        }
        ListViewHolder viewHolder = (ListViewHolder) convertView.getTag();
        viewHolder.ownerName.setText(message.getName());
        // Each clickable view gets the current position as its tag, which onClick casts back to
        // Integer. Without this, a recycled row would open the message it showed before.
        viewHolder.ownerName.setTag(position);
        viewHolder.title.setText(message.getMessage());
        viewHolder.title.setTag(position);
        viewHolder.salonLayout.setTag(position);
        viewHolder.topPart.setTag(position);

        // The salon block is hidden when there is no title and for types 21, 22 and 31, whose taps
        // lead to web or join pages; otherwise it shows the title.
        if (TextUtils.isEmpty(message.getTitle())
                || type == 21 || type == 22 || type == 31) {
            viewHolder.salonLayout.setVisibility(View.GONE);
        } else {
            viewHolder.salonTitle.setText(message.getTitle());
            viewHolder.salonLayout.setVisibility(View.VISIBLE);
        }
        // 复用的条目可能隐藏过名称
        viewHolder.ownerName.setVisibility(View.VISIBLE);
        // 隐藏owner name 并将title的字体颜色改变
        if (type == 32) {
            // For type 32, the else branch of the next block sets the same grey colour and size 14
            // again, so hiding the name is the lasting effect of this block.
            viewHolder.ownerName.setVisibility(View.GONE);
            viewHolder.title.setTextColor(Color.parseColor("#666666"));
            viewHolder.title.setTextSize(14);
        }

        // Types 21, 22, 30 and 31 hide the sender name and show the text in the app colour at size
        // 16. Every other type gets grey at size 14, which also resets a recycled row's style.
        if (type == 21 || type == 22 || type == 31 || type == 30) {
            viewHolder.ownerName.setVisibility(View.GONE);
            viewHolder.title.setTextColor(context.getResources().getColor(R.color.linglong_vi_color));
            viewHolder.title.setTextSize(16);
        } else {
            viewHolder.title.setTextColor(Color.parseColor("#666666"));
            viewHolder.title.setTextSize(14);
        }

        // Read flag 0 marks a row unread with the tinted background; other values set white.
        if (message.getReadFlag() == 0) {
            convertView.setBackgroundColor(Color.parseColor("#FFF6F2"));
        } else {
            convertView.setBackgroundColor(Color.WHITE);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // The tag set in getView holds the row position: tapping the title of row 3 reads 3 and
        // looks up messages.get(3).
        int position = (Integer) v.getTag();
        final Message message = messages.get(position);

        switch (v.getId()) {
            case R.id.message_top_part:
            case R.id.message_title: // message文本
            // The top part, the text and the salon block all route by message type; the owner name
            // opens a profile instead.
            case R.id.message_salon:
                handleMessageClick(message);
                break;
            case R.id.message_owner_name: // 用户名称
                openUserProfile(message);
            default:
                break;
        }

        // Only unread messages are reported. The flag is set to 1 in place, so the tint changes on
        // the row's next bind, and the server call sends "type:id" and ignores the result.
        if (message.getReadFlag() == 0) {
            message.setReadFlag(1);
            messages.set(position, message);
            MessageApi.readMessage(message.getType() + ":" + message.getId(), new IResponseCallback<Object>() {
                @Override
                public void onSuccess(Object result) {

                }

                @Override
                public void onError(String message, int code) {

                }
            });
        }
    }

    private void handleMessageClick(Message message) {
        if (message != null) {
            // Types without a case, such as 32, open nothing, though the click still marks the
            // message read.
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
                    openSalonPage(message);
                    break;
                case 15:
                case 16:
                case 17:
                    openCommentPage(message);
                    break;
                case 21:
                case 22:
                    openWebPage(message);
                    break;
                case 31:
                    // Type 31 posts the message home fragment and then launches the join page
                    // activity, so one tap opens both.
                    openMessageHome();
                    openJoinPage();
                    break;
                case 35:
                    openJoinPage();
                    break;
                case 81:
                    // Type 81 uses friend list type 2. Types 82 and 83 both use list type 4 and
                    // differ only in the title.
                    openFriendList(2, "关注我的");
                    break;
                case 82:
                    openFriendList(4, "拉黑我的");
                    break;
                case 83:
                    openFriendList(4, "取消拉黑");
                    break;
                default:
                    break;
            }
        }
    }

    private void openMessageHome() {
        EventBus.getDefault().post(new OpenFragmentEvent(new MessageHomeFragment()));
    }

    /**
     * 打开网页
     */
    private void openWebPage(Message message) {

        WebFragment webFragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("KEY_URL", message.getUrl());
        // Only types 21 and 22 get a fixed page title; any other type sends just the URL.
        if (message.getType() == 21) {
            args.putString("extra_title", "示例一分钟玩转指南");
        } else if(message.getType() == 22){
            args.putString("extra_title", "怎么才能让我的话题被推荐");
        }
        webFragment.setArguments(args);
        EventBus.getDefault().post(new OpenFragmentEvent(webFragment));
    }

    private void openJoinPage() {
        HashMap<String, String> params = new HashMap<>();
        // Builds the query from the account token, id "1" and platform "android". A current
        // Account is required, because getToken is called on it.
        params.put("token", Account.getAccount().getToken());
        params.put("id", "1");
        params.put("p", "android");
        startH5Activity(AppConstants.JOIN_ALWAYS_URL, params);
    }

    /**
     * Joins the params as url?key=value&... and drops the trailing "&". HashMap order is
     * unspecified, so {id=1, p=android} may give url?p=android&id=1. Empty params leave the URL
     * ending in "?". Values are appended without encoding.
     */
    private void startH5Activity(String url, HashMap<String, String> params) {

        StringBuffer sb = new StringBuffer();
        sb.append(url).append("?");
        for (String key : params.keySet()) {
            sb.append(key).append("=").append(params.get(key)).append("&");
        }
        String result = sb.toString();
        if (result.endsWith("&")) {
            result = result.substring(0, result.length() - 1);
        }

        Intent intent = new Intent();
        intent.setClass(LinglongApplication.getInstance(), MedalH5Activity.class);
        intent.putExtra(MedalH5Activity.EXTRA_URL, result);
        // The context must be an Activity, because the cast for the slide transition after
        // startActivity throws otherwise.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.fragment_slide_in_bottom, R.anim.fragment_slide_out_top);
    }

    /**
     * 打开评议页面
     */
    private void openCommentPage(Message message) {
        CommentFragment commentFragment = new CommentFragment();
        Bundle args = new Bundle();
        args.putInt("extra_post_id", message.getPostId());
        args.putInt("EXTRA_COMMENT_ID", message.getCommentId());
        args.putInt("extra_salon_id", message.getSalonId());
        args.putBoolean("EXTRA_IS_SINGLE_COMMENT", true);
        commentFragment.setArguments(args);
        EventBus.getDefault().post(new OpenFragmentEvent(commentFragment));
    }

    /**
     * 打开用户详情界面
     */
    private void openUserProfile(Message message) {
        if (message != null) {
            // A source id of 0 falls back to the message's user id: source 0 and user 57 open user
            // 57's profile.
            int businessId = message.getSourceId();
            if (businessId == 0) {
                businessId = message.getUserId();
            }
            UserInfoFragment userInfoFragment = new UserInfoFragment();
            Bundle args = new Bundle();
            args.putInt("extra_user_id", businessId);
            userInfoFragment.setArguments(args);
            EventBus.getDefault().post(new OpenFragmentEvent(userInfoFragment));
        }
    }

    /**
     * 打开好友列表
     */
    private void openFriendList(int type, String title) {
        FriendListFragment friendListFragment = new FriendListFragment();
        Bundle args = new Bundle();
        args.putInt("extra_friend_type", type);
        args.putInt("extra_user_id", 0);
        args.putString("extra_user_title", title);
        friendListFragment.setArguments(args);
        EventBus.getDefault().post(new OpenFragmentEvent(friendListFragment));
    }

    /**
     * 打开参与页面 回复ID为0时使用PostId
     */
    private void openParticipation(Message message) {
        // With reply 0 and post 88 the page opens participation 88; with reply 12 it opens 12.
        int participationId = message.getReplyId();

        if (participationId == 0) {
            participationId = message.getPostId();
        }

        com.umeng.analytics.MobclickAgent.onEvent(context, "GotoParticipationSecondaryPageEvent");
        ParticipationFragment participationFragment = new ParticipationFragment();
        Bundle args = new Bundle();
        args.putInt("EXTRA_SALON_ID", message.getSalonId());
        args.putInt("SALON_TAKEPART_ID", participationId);
        participationFragment.setArguments(args);
        EventBus.getDefault().post(new OpenFragmentEvent(participationFragment));
    }

    /**
     * 打开沙龙详情界面
     */
    private void openSalonPage(Message message) {

        // Logs a salon_view event with the salon id and the current page name before posting the
        // fragment, then records a second analytics event afterwards.
        HashMap<String, String> params = new HashMap<>();
        params.put("salon_id", String.valueOf(message.getSalonId()));
        AnalyticsTracker.getInstance().trackEvent("salon_view", params, LinglongApplication.getInstance().getCurrentPageName());

        SalonDetailFragment salonDetailFragment = new SalonDetailFragment();
        Bundle args = new Bundle();
        args.putInt("extra_salon_id", message.getSalonId());
        salonDetailFragment.setArguments(args);
        EventBus.getDefault().post(new OpenFragmentEvent(salonDetailFragment));
        com.umeng.analytics.MobclickAgent.onEvent(context, "GotoSalonEvent");
    }


    /**
     * Row view cache kept in the tag of each inflated row; its clickable views carry the position
     * tags.
     */
    class ListViewHolder {
        TextView ownerName;
        TextView title;
        View topPart;
        TextView salonTitle;
        View salonLayout;
    }
}
