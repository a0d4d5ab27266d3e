// Backend stand-in: a small in-memory server that answers the app's form posts; the real backend can't be had.
package com.ralmenia.linglong.backend;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.ralmenia.linglong.backend.BackendServer.intParam;
import static com.ralmenia.linglong.backend.BackendServer.map;
import static com.ralmenia.linglong.backend.BackendServer.need;

/** Message routes (my messages by category and page, read marks, unread counts), chat routes and the chat server. */
final class MessageRoutes {
    private MessageRoutes() {}

    static void register(BackendServer s) {
        Store store = s.store();

        // type: one category or several joined by commas.
        s.route("message/getMessages", p -> {
            Store.User u = s.requireUser(p);
            Set<Integer> categories = new HashSet<>();
            for (String c : need(p, "type").split(",")) categories.add(UserRoutes.num(c));
            List<Store.Message> all = store.messages(u.id, categories);
            int page = UserRoutes.page(p), size = UserRoutes.size(p);
            return map("messages", map("currentPage", page, "totalPage", UserRoutes.pages(all.size(), size),
                    "results", UserRoutes.slice(all, page, size)));
        });

        // ids: "type:id" of each message, joined by commas.
        s.route("message/read", p -> {
            Store.User u = s.requireUser(p);
            for (String key : need(p, "ids").split(",")) {
                String id = key.substring(key.indexOf(':') + 1).trim();
                store.markRead(u.id, UserRoutes.num(id), 0);
            }
            return null;
        });

        s.route("message/ignoreAll", p -> {
            Store.User u = s.requireUser(p);
            store.markRead(u.id, -1, intParam(p, "type", 0));
            return null;
        });

        // {category: number of unread messages}, for the categories that have any.
        s.route("message/getUnreadCount", p -> {
            Store.User u = s.requireUser(p);
            Map<String, Integer> counts = new LinkedHashMap<>();
            synchronized (store) {
                for (int c = 1; c <= 7; c++) {
                    for (Store.Message m : store.messages(u.id, Set.of(c))) {
                        if (m.readFlag == 0) counts.merge(String.valueOf(c), 1, Integer::sum);
                    }
                }
            }
            return counts;
        });

        s.route("chat/getDutyInfo", p -> map("userInfo", store.infoFor(s.optionalUser(p), store.duty())));

        // My chat account's name: chat messages to me go to it.
        s.route("chat/receiverChat", p -> map("username", "linglong_" + s.requireUser(p).id));

        // The chat server of the chat SDK stand-in: text messages between chat accounts, handed
        // over when the receiver asks for its new ones.
        s.route("im/send", p -> {
            String from = need(p, "from"), to = need(p, "to");
            if (store.chatUser(from) == null || store.chatUser(to) == null) {
                throw new ApiError(ApiError.NO_SUCH_USER, "聊天账号不存在");
            }
            return map("msgTime", store.addChat(from, to, need(p, "text")).msgTime);
        });

        s.route("im/receive", p -> store.takeChats(need(p, "username")));
    }
}
