/*
 * Rebuilds every conversation row from the chat SDK's local conversations each time refresh runs,
 * rather than updating rows in place. A peer's nickname and avatar come from the backend through
 * loadPeer and are cached in peers. Until that answer arrives, the row shows the raw chat account,
 * and the answer triggers another refresh. One receiver, registered in initView and unregistered
 * in onDestroyView, refreshes the list on two broadcasts: ChatClient's new-message broadcast and
 * the count-clean broadcast ChatFragment sends when it marks a chat read.
 */
package com.ralmenia.linglong.EM.conversation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.ralmenia.linglong.EM.ChatClient;
import com.ralmenia.linglong.EM.ui.ChatFragment;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.UserApi;
import com.ralmenia.linglong.fragment.BaseFragment;
import com.ralmenia.linglong.fragment.MessageCategoryFragment;
import com.ralmenia.linglong.model.EMUserInfo;
import com.ralmenia.linglong.model.UserInfo;
import com.ralmenia.linglong.utils.CommonUtils;
import com.ralmenia.linglong.utils.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * The list of the account's chat conversations, the latest first: the peer's name and avatar, the
 * last message, its time and the number of unread messages. A tap opens the chat. The list follows
 * arriving messages and chats read elsewhere.
 */
public class ConversationListFragment extends BaseFragment {
    /**
     * Holds one inflated row per conversation; it is cleared and refilled on every refresh.
     */
    private LinearLayout rows;
    /** Peers' names and avatars, by chat account, as the backend gave them. */
    private final Map<String, EMUserInfo> peers = new HashMap<>();
    /**
     * Kept as a field so the same instance can be unregistered in onDestroyView.
     */
    private final BroadcastReceiver changeReceiver = new ChangeReceiver();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_conversation_list;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        rows = (LinearLayout) view.findViewById(R.id.ll_conversations);
        IntentFilter filter = new IntentFilter(ChatClient.ACTION_NEW_CHAT_MESSAGE);
        filter.addAction(MessageCategoryFragment.MESSAGE_COUNT_CLEAN);
        // Registered before the first refresh, so no broadcast sent after this point is missed.
        LocalBroadcastManager.getInstance(_mActivity).registerReceiver(changeReceiver, filter);
        refresh();
    }

    private void refresh() {
        // Cleared first, so a signed-out account or an empty conversation list leaves an empty
        // screen instead of stale rows.
        rows.removeAllViews();
        // Rows are built only while the chat session belongs to the signed-in account, as
        // ChatClient.isLoggedIn checks.
        if (!ChatClient.getInstance().isLoggedIn()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(_mActivity);
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations()) {
            final String name = conversation.getUserName();
            View row = inflater.inflate(R.layout.item_conversation, rows, false);
            EMMessage last = conversation.getLastMessage();
            ((TextView) row.findViewById(R.id.tv_conversation_last)).setText(last.getText());
            ((TextView) row.findViewById(R.id.tv_conversation_time)).setText(CommonUtils.formatTimeAgo(last.getMsgTime()));
            TextView unread = (TextView) row.findViewById(R.id.tv_conversation_unread);
            unread.setText(String.valueOf(conversation.getUnreadMsgCount()));
            // A count of 0 hides the badge instead of showing "0".
            unread.setVisibility(conversation.getUnreadMsgCount() > 0 ? View.VISIBLE : View.GONE);
            // A key mapped to null means a lookup is under way, so this row falls back to the raw
            // account name without asking again.
            EMUserInfo peer = peers.get(name);
            if (peer != null) {
                ((TextView) row.findViewById(R.id.tv_conversation_name)).setText(peer.nickname);
                ImageLoader.loadImage(_mActivity, peer.avatar, (ImageView) row.findViewById(R.id.iv_conversation_avatar), R.drawable.me_head_big);
            } else {
                ((TextView) row.findViewById(R.id.tv_conversation_name)).setText(name);
                // Only accounts never asked about start a lookup. At most one request per peer is
                // pending, however many refreshes run before it answers.
                if (!peers.containsKey(name)) {
                    loadPeer(name);
                }
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openChat(name);
                }
            });
            rows.addView(row);
        }
    }

    /** Asks the backend for the name and avatar of the user behind a chat account. */
    private void loadPeer(final String name) {
        // Marks the peer as pending before the call; refresh's containsKey check relies on this
        // mark.
        peers.put(name, null);
        // The backend's user id is the part after the first underscore. For "linglong_42", indexOf
        // gives 8 and substring(9) is "42". With no underscore, indexOf is -1 and the whole name
        // is sent.
        UserApi.getUserInfo(name.substring(name.indexOf('_') + 1), new IResponseCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo result) {
                EMUserInfo peer = new EMUserInfo();
                peer.hxid = name;
                peer.nickname = result.getUserInfo().getName();
                peer.avatar = result.getUserInfo().getHead_img();
                peers.put(name, peer);
                // The answer may arrive after the fragment has left its activity. The cached peer
                // is kept either way and shows on the next refresh.
                if (isAdded()) {
                    refresh();
                }
            }

            @Override
            public void onError(String message, int code) {
                // Removing the pending mark lets the next refresh ask for this peer again.
                peers.remove(name);
            }
        });
    }

    private void openChat(String name) {
        ChatFragment chatFragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userId", name);
        // Only a loaded peer is passed; otherwise ChatFragment titles the chat with the account
        // name.
        if (peers.get(name) != null) {
            bundle.putSerializable("easeuser_model", peers.get(name));
        }
        chatFragment.setArguments(bundle);
        // This list sits inside the Messages tab, so the chat opens over the tab's page.
        ((SupportFragment) getParentFragment()).start(chatFragment);
    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in initView, so a destroyed view no longer gets refreshes.
        LocalBroadcastManager.getInstance(_mActivity).unregisterReceiver(changeReceiver);
        super.onDestroyView();
    }

    /** A message arrived or a chat was read: the rows change. */
    private class ChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes only while the fragment is attached to its activity.
            if (isAdded()) {
                refresh();
            }
        }
    }
}
