/*
 * Shows one conversation from the chat SDK and sends text messages to its peer. initView reads the
 * peer's chat account from the arguments and fetches the conversation for it. showMessages then
 * reloads the list, marks everything read and broadcasts the count-clean action, so the
 * conversation list can update. The list also reloads after each send that succeeds, and on each
 * ChatClient new-message broadcast whose sender is this peer. The receiver lives from initView to
 * onDestroyView.
 */
package com.ralmenia.linglong.EM.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.ralmenia.linglong.EM.ChatClient;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.fragment.BaseFragment;
import com.ralmenia.linglong.fragment.MessageCategoryFragment;
import com.ralmenia.linglong.model.EMUserInfo;
import com.ralmenia.linglong.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat with one user (arguments "userId", the peer's chat account, or "easeuser_model", an
 * EMUserInfo with the peer's chat account, nickname and avatar): the conversation, marked read
 * while it is shown, and a text box to send a message.
 */
public class ChatFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The peer's chat account; it also decides which side of the list each message is drawn on.
     */
    private String peer;
    /**
     * Taken once in initView; every reload reads this same object.
     */
    private EMConversation conversation;
    private ListView messageList;
    private EditText input;
    private final MessageAdapter adapter = new MessageAdapter();
    /**
     * Kept as a field so onDestroyView can unregister this exact receiver.
     */
    private final BroadcastReceiver newMessageReceiver = new NewMessageReceiver();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        EMUserInfo user = (EMUserInfo) getArguments().getSerializable("easeuser_model");
        // "userId" takes precedence; the model's hxid is used only when "userId" is absent or
        // null. ConversationListFragment always passes "userId", so from there the model serves
        // only for the title.
        peer = getArguments().getString("userId", user != null ? user.hxid : null);
        TextView title = (TextView) view.findViewById(R.id.tv_name);
        // The title falls back to the chat account when there is no model or its nickname is
        // empty.
        title.setText(user != null && !TextUtils.isEmpty(user.nickname) ? user.nickname : peer);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.tv_chat_send).setOnClickListener(this);
        input = (EditText) view.findViewById(R.id.et_chat_input);
        messageList = (ListView) view.findViewById(R.id.lv_chat_messages);
        messageList.setAdapter(adapter);
        // Needs peer to be set first, because the conversation is looked up by the peer's account.
        conversation = EMChatManager.getInstance().getConversation(peer);
        showMessages();
        // Registered after the first showMessages, so the conversation exists before any broadcast
        // can reach the receiver.
        LocalBroadcastManager.getInstance(_mActivity).registerReceiver(newMessageReceiver,
                new IntentFilter(ChatClient.ACTION_NEW_CHAT_MESSAGE));
    }

    /** Shows the conversation and marks it read. */
    private void showMessages() {
        // Marking read on every reload means the messages shown here are read each time the list
        // refreshes.
        conversation.markAllMessagesAsRead();
        // The adapter takes the list the SDK returns; the next reload replaces it.
        adapter.messages = conversation.getAllMessages();
        adapter.notifyDataSetChanged();
        // ConversationListFragment listens for this action and rebuilds its rows, which hides its
        // unread badge for this peer.
        LocalBroadcastManager.getInstance(_mActivity).sendBroadcast(new Intent(MessageCategoryFragment.MESSAGE_COUNT_CLEAN));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                pop();
                break;
            case R.id.tv_chat_send:
                send();
                break;
        }
    }

    private void send() {
        String text = input.getText().toString().trim();
        // After trim, blank or whitespace-only input sends nothing.
        if (text.length() == 0) {
            return;
        }
        // The box is emptied before the send result is known. On failure the text is not put back;
        // only a toast shows.
        input.setText("");
        EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage(text, peer), new EMCallBack() {
            @Override
            public void onSuccess() {
                // The callback may come after the view is gone, so the list reloads only while the
                // fragment is attached.
                if (isAdded()) {
                    showMessages();
                }
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.show(getString(R.string.chat_send_failed, message));
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in initView.
        LocalBroadcastManager.getInstance(_mActivity).unregisterReceiver(newMessageReceiver);
        super.onDestroyView();
    }

    /** A message from the peer joins the shown conversation. */
    private class NewMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            EMMessage message = (EMMessage) intent.getSerializableExtra("msg");
            // Only messages from this peer reload the list; messages from other chats are left to
            // the conversation list. This account's own messages show through send's onSuccess
            // instead.
            if (message != null && peer.equals(message.getFrom()) && isAdded()) {
                showMessages();
            }
        }
    }

    /** The rows of the conversation: the peer's messages on the left, mine on the right. */
    private class MessageAdapter extends BaseAdapter {
        /**
         * Starts empty so getCount works before showMessages first supplies the conversation.
         */
        private List<EMMessage> messages = new ArrayList<>();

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
            // Rows have no stable ids, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row. Every field that varies is set below, so nothing from the
            // row's earlier message remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(_mActivity).inflate(R.layout.item_chat_message, parent, false);
            }
            EMMessage message = messages.get(position);
            // Any sender other than the peer counts as this account, so that row goes on the
            // right.
            boolean mine = !peer.equals(message.getFrom());
            TextView text = (TextView) convertView.findViewById(R.id.tv_chat_text);
            text.setText(message.getText());
            // Both branches set the background, because a recycled row may carry the other side's
            // colour.
            text.setBackgroundResource(mine ? R.color.chat_bubble_mine : android.R.color.white);
            ((LinearLayout) convertView).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
            return convertView;
        }
    }
}
