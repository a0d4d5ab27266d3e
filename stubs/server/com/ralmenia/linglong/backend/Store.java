// Backend stand-in: a small in-memory server that answers the app's form posts; the real backend can't be had.
package com.ralmenia.linglong.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The in-memory data of the stand-in backend. Every method is synchronized on the store, so
 * handlers running on several server threads see one consistent state. Field names of the
 * JSON-facing classes are the JSON names the app's model getters imply (Gson uses field names).
 */
public class Store {

    /** JSON shape of the app's model.UserInfoDetail. */
    public static class UserInfoDetail {
        public int id;
        public String name = "";
        public String head_img = "";
        public String gender = "0";          // numeric string: "0" unknown, "1" male, "2" female
        public String description = "";
        public String tag_name = "";
        public String phone = "";
        public String friend_type = "0";     // relation to the viewer, numeric string
        public int hot_count, fav_count, up_count;
        public int pub_salon_num, fav_salon_num, post_activity_num, inv_salon_num;
    }

    /** JSON shape of the app's model.Label (also readable as Label.BaseLabels' MainLabel). */
    public static class Label {
        public int id;
        public String name;
        public String image_selected_url;
        public String image_unselected_url;
    }

    /** A stored account: the private part (password, token) and its public info. */
    public static class User {
        public final int id;
        public String phone, password, token, uuid, openid = "";
        public final UserInfoDetail info = new UserInfoDetail();

        User(int id) {
            this.id = id;
            info.id = id;
        }
    }

    /** One recorded statistic/add call. */
    public static class Event {
        public final Map<String, String> params;
        public final long at = System.currentTimeMillis();

        Event(Map<String, String> params) { this.params = params; }
    }

    private static final String[] LABEL_NAMES = {
        "娱乐", "文化", "乐活", "旅行", "吃喝", "时尚", "美容", "情感", "三观", "其他"
    };

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, User> byToken = new LinkedHashMap<>();
    private final List<Label> labels = new ArrayList<>();
    private final List<Event> events = new ArrayList<>();
    private int nextUserId = 10001;

    /** imageRoot: absolute URL the label images are served under, e.g. http://127.0.0.1:PORT/img/ */
    public Store(String imageRoot) {
        // Order matches SalonTagLayout's ten boxes (tv_recreational ... tv_other); ids 1..10.
        for (int i = 0; i < LABEL_NAMES.length; i++) {
            Label l = new Label();
            l.id = i + 1;
            l.name = LABEL_NAMES[i];
            l.image_selected_url = imageRoot + "label_" + l.id + "_on.png";
            l.image_unselected_url = imageRoot + "label_" + l.id + "_off.png";
            labels.add(l);
        }
    }

    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public synchronized User register(String phone, String password, String nickname) {
        if (findByPhone(phone) != null) throw new ApiError(ApiError.PHONE_TAKEN, "该手机号已注册");
        User u = new User(nextUserId++);
        u.phone = phone;
        u.password = password;
        u.uuid = newId();
        u.info.phone = phone;
        u.info.name = nickname != null && !nickname.isEmpty() ? nickname : "用户" + u.id;
        users.put(u.id, u);
        issueToken(u);
        return u;
    }

    public synchronized User findByPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    public synchronized User user(int id) { return users.get(id); }

    /** Gives the user a fresh token; the previous one becomes stale. */
    public synchronized String issueToken(User u) {
        if (u.token != null) byToken.remove(u.token);
        u.token = newId();
        byToken.put(u.token, u);
        return u.token;
    }

    public synchronized User byToken(String token) {
        return token == null ? null : byToken.get(token);
    }

    public synchronized void revokeToken(User u) {
        if (u.token != null) byToken.remove(u.token);
        u.token = null;
    }

    public synchronized List<Label> labels() { return new ArrayList<>(labels); }

    public synchronized void recordEvent(Map<String, String> params) { events.add(new Event(params)); }

    public synchronized List<Event> events() { return new ArrayList<>(events); }
}
