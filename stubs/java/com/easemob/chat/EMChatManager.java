// Working replacement for the Easemob chat SDK's chat manager: conversations kept in memory per account, messages delivered through the chat server that the "easemob.server" setting names; the SDK is not served.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Logs an account into chat and keeps its conversations, one per peer. Sent messages go to the
 * chat server (posts to {@code <server>im/send}); while an account is logged in, a background
 * thread asks the server for its new messages ({@code <server>im/receive}) and adds them to the
 * conversations. Callbacks and listeners run on the main thread.
 */
public class EMChatManager {
    public static final int ERROR_INVALID_USER_NAME = 101;
    public static final int ERROR_SERVER = 300;
    private static final long RECEIVE_INTERVAL_MS = 300;
    private static final EMChatManager INSTANCE = new EMChatManager();

    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private String currentUser;
    private boolean connected;
    private Thread receiver;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    /**
     * Any non-empty user name logs in (the server trusts the app's account names); the callback
     * runs before the call returns. New messages for the account are fetched from then on.
     */
    public void login(String userName, String password, EMCallBack callback) {
        if (userName == null || userName.length() == 0) {
            callback.onError(ERROR_INVALID_USER_NAME, "invalid user name");
            return;
        }
        synchronized (this) {
            if (!userName.equals(currentUser)) {
                connected = false;
            }
            currentUser = userName;
            if (receiver == null) {
                receiver = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        receiveLoop();
                    }
                }, "easemob-receiver");
                receiver.setDaemon(true);
                receiver.start();
            }
        }
        callback.onSuccess();
    }

    /** Ends the session: no more messages are fetched. */
    public synchronized void logout() {
        currentUser = null;
        connected = false;
    }

    /** The logged-in account, or null. */
    public synchronized String getCurrentUser() {
        return currentUser;
    }

    /** True while an account is logged in and the last exchange with the server got through. */
    public synchronized boolean isConnected() {
        return currentUser != null && connected;
    }

    /** Conversations live in memory, so there is nothing to load. */
    public void loadAllConversations() {
    }

    /** The current account's conversation with a peer, created empty when new. */
    public synchronized EMConversation getConversation(String username) {
        return conversationOf(currentUser, username);
    }

    /** The current account's conversations that hold messages, the latest first. */
    public synchronized List<EMConversation> getAllConversations() {
        List<EMConversation> list = new ArrayList<>();
        Map<String, EMConversation> mine = conversations.get(currentUser);
        if (mine != null) {
            for (EMConversation conversation : mine.values()) {
                if (conversation.getLastMessage() != null) {
                    list.add(conversation);
                }
            }
        }
        Collections.sort(list, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
            }
        });
        return list;
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    /**
     * Sends the message to the server on a background thread; once the server has taken it, it
     * joins the conversation with its receiver and the callback gets onSuccess, else onError.
     */
    public void sendMessage(final EMMessage message, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (message.getFrom() == null) {
                        throw new IOException("not logged in");
                    }
                    JsonElement result = post("im/send", "from", message.getFrom(), "to", message.getTo(),
                            "text", message.getText());
                    message.setMsgTime(result.getAsJsonObject().get("msgTime").getAsLong());
                    synchronized (EMChatManager.this) {
                        conversationOf(message.getFrom(), message.getTo()).addMessage(message);
                    }
                    onMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                } catch (final IOException e) {
                    onMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(ERROR_SERVER, e.getMessage());
                        }
                    });
                }
            }
        }, "easemob-send").start();
    }

    private EMConversation conversationOf(String owner, String peer) {
        Map<String, EMConversation> mine = conversations.get(owner);
        if (mine == null) {
            mine = new HashMap<>();
            conversations.put(owner, mine);
        }
        EMConversation conversation = mine.get(peer);
        if (conversation == null) {
            conversation = new EMConversation(peer);
            mine.put(peer, conversation);
        }
        return conversation;
    }

    private void receiveLoop() {
        while (true) {
            String user = getCurrentUser();
            if (user != null) {
                receive(user);
            }
            try {
                Thread.sleep(RECEIVE_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void receive(final String user) {
        JsonElement result;
        try {
            result = post("im/receive", "username", user);
        } catch (IOException e) {
            synchronized (this) {
                connected = false;
            }
            return;
        }
        final List<EMMessage> arrived = new ArrayList<>();
        synchronized (this) {
            connected = user.equals(currentUser);
            for (JsonElement element : result.getAsJsonArray()) {
                EMMessage message = new Gson().fromJson(element, EMMessage.class);
                message.setUnread(true);
                conversationOf(user, message.getFrom()).addMessage(message);
                arrived.add(message);
            }
        }
        for (final EMMessage message : arrived) {
            onMainThread(new Runnable() {
                @Override
                public void run() {
                    if (user.equals(getCurrentUser())) {
                        for (EMMessageListener listener : listeners) {
                            listener.onMessageReceived(message);
                        }
                    }
                }
            });
        }
    }

    private static void onMainThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Posts a form to the chat server and gives the answer's result; IOException on any failure. */
    private static JsonElement post(String path, String... form) throws IOException {
        String server = System.getProperty("easemob.server");
        if (server == null) {
            throw new IOException("no chat server");
        }
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < form.length; i += 2) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
            }
            JsonObject envelope = JsonParser.parseString(answer.toString("UTF-8")).getAsJsonObject();
            if (envelope.get("errorCode").getAsInt() != 0) {
                throw new IOException(envelope.get("description").getAsString());
            }
            return envelope.get("result");
        } catch (RuntimeException e) {
            throw new IOException("unreadable answer", e);
        } finally {
            connection.disconnect();
        }
    }
}
