// Backend stand-in: a small in-memory server that answers the app's form posts; the real backend can't be had.
package com.ralmenia.linglong.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntPredicate;

import static com.ralmenia.linglong.backend.BackendServer.intParam;
import static com.ralmenia.linglong.backend.BackendServer.map;
import static com.ralmenia.linglong.backend.BackendServer.need;
import static com.ralmenia.linglong.backend.BackendServer.opt;

/**
 * User routes: SMS codes, phone binding, password, relations and their lists, recommended and hot
 * users, push settings, phone contacts, user search. WeChat binding is not available here.
 */
final class UserRoutes {
    private UserRoutes() {}

    static void register(BackendServer s) {
        Store store = s.store();

        s.route("user/sendVerifyCode", p -> {
            store.issueCode(phone(p));
            return null;
        });
        s.route("user/sendVoiceCode", p -> {
            store.issueCode(phone(p));
            return null;
        });

        s.route("user/checkAuthCode", p -> {
            String phone = phone(p);
            if (!store.useCode(phone, need(p, "code"))) throw new ApiError(ApiError.BAD_PARAM, "验证码错误");
            return map("phone", phone);
        });

        s.route("user/findPassword", p -> {
            if (opt(p, "email", null) != null) throw new ApiError(ApiError.NO_SUCH_USER, "该邮箱未绑定账号");
            String phone = phone(p);
            if (store.findByPhone(phone) == null) throw new ApiError(ApiError.NO_SUCH_USER, "用户不存在");
            store.issueCode(phone);
            return null;
        });

        // bindWeChat: the phone of an account made by a WeChat sign-in, with its WeChat nickname.
        for (String path : new String[]{"user/bindPhone", "user/bindWeChat"}) {
            s.route(path, p -> {
                Store.User u = s.requireUser(p);
                String phone = phone(p);
                synchronized (store) {
                    Store.User owner = store.findByPhone(phone);
                    if (owner != null && owner != u) throw new ApiError(ApiError.PHONE_TAKEN, "该手机号已注册");
                    u.phone = phone;
                    u.info.phone = phone;
                    String password = opt(p, "password", null);
                    if (password != null) u.password = password;
                    String nickname = opt(p, "nickname", null);
                    if (nickname != null) u.info.name = nickname;
                }
                return null;
            });
        }

        s.route("user/changePassword", p -> {
            Store.User u = s.requireUser(p);
            String old = need(p, "oldPassword");
            String pwd = need(p, "newPassword");
            synchronized (store) {
                if (!u.password.equals(old)) throw new ApiError(ApiError.WRONG_PASSWORD, "原密码错误");
                u.password = pwd;
            }
            return null;
        });

        s.route("user/setForbid", p -> {
            Store.User u = s.requireUser(p);
            String forbid = need(p, "forbid");
            if (!forbid.equals("1") && !forbid.equals("2")) throw new ApiError(ApiError.BAD_PARAM, "参数错误: forbid=" + forbid);
            synchronized (store) {
                u.forbid = forbid;
            }
            return forbid;
        });

        s.route("user/getRelationList", p -> {
            Store.User viewer = s.optionalUser(p);
            Store.User u = p.containsKey("userId") ? user(store, p, "userId") : s.requireUser(p);
            List<Store.UserInfoDetail> all = infos(store, viewer, store.relations(u, intParam(p, "type", 0)));
            int page = page(p), size = size(p);
            return map("current_page", page, "total_page", pages(all.size(), size), "relationList", slice(all, page, size));
        });

        s.route("user/setRelation", p -> {
            store.setRelation(s.requireUser(p), user(store, p, "userId"), intParam(p, "type", 0));
            return null;
        });

        s.route("user/setBatchRelation", p -> {
            Store.User u = s.requireUser(p);
            int type = intParam(p, "type", 0);
            for (String id : need(p, "userIds").split(",")) {
                if (!id.trim().isEmpty()) store.setRelation(u, user(store, id.trim()), type);
            }
            return null;
        });

        // Users to follow: those I don't follow yet, most liked first.
        s.route("user/getRecommendUsers", p ->
                map("users", mostLiked(store, s.requireUser(p), r -> r == 0 || r == 2, 20)));

        // Hot users offered to a new user to follow: those I don't follow yet, most liked first.
        s.route("user/getHotUserList", p ->
                map("hotusers", mostLiked(store, s.requireUser(p), r -> (r & 1) == 0, 12)));

        // Hot users: type 1 rank by likes of the last 7 days, 2 by all likes, 3 by likes of the last 7 days in the salons of label "tag".
        s.route("user/getHotUsers", p -> {
            int type = intParam(p, "type", 1);
            int tag = intParam(p, "tag", -1);
            List<Store.User> list = new ArrayList<>();
            for (Store.User u : store.users()) if (ups(u, type, tag) > 0) list.add(u);
            list.sort(Comparator.comparingInt((Store.User u) -> -ups(u, type, tag)));
            List<Store.UserInfoDetail> infos = infos(store, s.optionalUser(p), list);
            for (Store.UserInfoDetail info : infos) info.hot_count = ProfileRoutes.heat(s.content(), info.id);
            return map("users", infos);
        });

        s.route("user/getPushSettingList", p -> {
            Store.User u = s.requireUser(p);
            Map<String, Object> settings = new LinkedHashMap<>();
            synchronized (store) {
                for (int i = 0; i < u.push.length; i++) settings.put(String.valueOf(i), u.push[i]);
            }
            return settings;
        });

        s.route("user/setPushConfig", p -> {
            Store.User u = s.requireUser(p);
            int type = intParam(p, "type", -1);
            int value = intParam(p, "value", -1);
            if (type < 0 || type >= u.push.length || (value != 0 && value != 1)) {
                throw new ApiError(ApiError.BAD_PARAM, "参数错误: type=" + type + ", value=" + value);
            }
            synchronized (store) {
                u.push[type] = value;
            }
            return null;
        });

        // My phone contacts, as [{name, phone}], replacing those sent before.
        s.route("user/uploadPhoneList", p -> {
            Store.User u = s.requireUser(p);
            JsonElement contacts = JsonParser.parseString(need(p, "contacts"));
            synchronized (store) {
                u.contacts.clear();
                for (JsonElement c : contacts.getAsJsonArray()) {
                    u.contacts.put(c.getAsJsonObject().get("phone").getAsString(),
                            c.getAsJsonObject().get("name").getAsString());
                }
                return map("count", u.contacts.size());
            }
        });

        // My contacts: those who have an account first (with their id and latest salon), then the
        // others to invite; description is the name to show (the user's, else the contact's).
        s.route("user/getPhoneUsersList", p -> {
            Store.User u = s.requireUser(p);
            List<Map<String, Object>> found = new ArrayList<>(), others = new ArrayList<>();
            synchronized (s.content()) {
                synchronized (store) {
                    for (Map.Entry<String, String> c : u.contacts.entrySet()) {
                        Store.User who = store.findByPhone(c.getKey());
                        if (who == null || who == u) {
                            others.add(map("name", c.getValue(), "phone", c.getKey(), "description", c.getValue(),
                                    "friend_type", "0"));
                        } else {
                            found.add(map("id", String.valueOf(who.id), "name", c.getValue(), "phone", c.getKey(),
                                    "description", who.info.name, "head_img", who.info.head_img,
                                    "gender", who.info.gender, "friend_type", String.valueOf(store.relation(u, who)),
                                    "salon", latestSalon(s.content(), who)));
                        }
                    }
                }
            }
            found.addAll(others);
            int page = page(p), size = size(p);
            return map("users", map("current_page", page, "total_page", pages(found.size(), size),
                    "results", slice(found, page, size)));
        });

        s.route("search/searchUsers", p -> {
            String keyword = need(p, "keyword").toLowerCase();
            List<Store.User> list = new ArrayList<>();
            for (Store.User u : store.users()) if (u.info.name.toLowerCase().contains(keyword)) list.add(u);
            List<Store.UserInfoDetail> all = infos(store, s.optionalUser(p), list);
            int page = page(p), size = size(p);
            return map("users", map("current_page", page, "total_page", pages(all.size(), size),
                    "results", slice(all, page, size)));
        });
    }

    /**
     * The first count users, besides u and the duty officer, whose relation from u (Store.relation)
     * passes, most liked first.
     */
    private static List<Store.UserInfoDetail> mostLiked(Store store, Store.User u, IntPredicate relation, int count) {
        List<Store.User> list = new ArrayList<>();
        for (Store.User other : store.users()) {
            if (other != u && other.id != Store.DUTY_ID && relation.test(store.relation(u, other))) list.add(other);
        }
        list.sort(Comparator.comparingInt((Store.User x) -> -x.info.up_count));
        return infos(store, u, slice(list, 1, count));
    }

    /** The last salon the user opened, as {id, title} ({} when none). */
    private static Map<String, Object> latestSalon(ContentStore cs, Store.User u) {
        for (ContentStore.Salon salon : cs.salons(0)) {
            if (salon.createrId == u.id) return map("id", salon.id, "title", salon.title);
        }
        return map();
    }

    /** Likes u got: type 2 all of them, 1 those of the last 7 days, 3 those of the last 7 days in label tag. */
    private static int ups(Store.User u, int type, int tag) {
        if (type == 2) return u.info.up_count;
        int n = 0;
        long since = System.currentTimeMillis() - 7 * 24 * 3600 * 1000L;
        for (long[] up : u.upLog) if (up[0] >= since && (type != 3 || up[1] == tag)) n++;
        return n;
    }

    /** A mobile number param, checked as the app checks it. */
    static String phone(Map<String, String> p) {
        String phone = need(p, "phone");
        if (!phone.matches("1[3-9]\\d{9}")) throw new ApiError(ApiError.BAD_PARAM, "手机号格式不正确");
        return phone;
    }

    static Store.User user(Store store, Map<String, String> p, String name) {
        return user(store, need(p, name));
    }

    static Store.User user(Store store, String id) {
        Store.User u = store.user(num(id));
        if (u == null) throw new ApiError(ApiError.NO_SUCH_USER, "用户不存在");
        return u;
    }

    /** A number given in a list param. */
    static int num(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(ApiError.BAD_PARAM, "参数错误: " + v);
        }
    }

    static List<Store.UserInfoDetail> infos(Store store, Store.User viewer, List<Store.User> users) {
        List<Store.UserInfoDetail> list = new ArrayList<>();
        for (Store.User u : users) list.add(store.infoFor(viewer, u));
        return list;
    }

    /** The page param, from 1 (default 1). */
    static int page(Map<String, String> p) {
        int page = intParam(p, "page", 1);
        if (page < 1) throw new ApiError(ApiError.BAD_PARAM, "参数错误: page=" + page);
        return page;
    }

    /** The size param, from 1 (default 20). */
    static int size(Map<String, String> p) {
        int size = intParam(p, "size", 20);
        if (size < 1) throw new ApiError(ApiError.BAD_PARAM, "参数错误: size=" + size);
        return size;
    }

    static int pages(int count, int size) {
        return (count + size - 1) / size;
    }

    static <T> List<T> slice(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }
}
