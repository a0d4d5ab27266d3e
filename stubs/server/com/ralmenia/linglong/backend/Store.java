// Backend stand-in: a small in-memory server that answers the app's form posts; the real backend can't be had.
package com.ralmenia.linglong.backend;

import com.google.gson.Gson;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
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
        public String gender = "0";          // numeric string: "0" unknown, "1" female, "2" male
        public String description = "";
        public String tag_name = "";
        public String phone = "";
        public String friend_type = "0";     // relation to the viewer, numeric string
        public int hot_count, fav_count, up_count;
        public int pub_salon_num, fav_salon_num, post_activity_num, inv_salon_num;
    }

    /** JSON shape of the app's model.UserInfo.Medal: a medal a user wears, and its picture. */
    public static class Medal {
        public int medal_id;
        public String medal_surl;

        public Medal(int id, String picture) {
            medal_id = id;
            medal_surl = picture;
        }
    }

    /** JSON shape of the app's model.Label (also readable as Label.BaseLabels' MainLabel). */
    public static class Label {
        public int id;
        public String name;
        public String image_selected_url;
        public String image_unselected_url;
    }

    /** JSON shape of the app's model.Message; owner and category stay out of the JSON. */
    public static class Message {
        public int id, type, readFlag, userId, sourceId, salonId, postId, replyId, commentId;
        public long stamp = System.currentTimeMillis() / 1000;
        public String name = "", headImg = "", message = "", content = "", title = "", url = "", salonImg = "";
        transient int owner, category;
    }

    /** A text message between two chat accounts ("linglong_" + user id), as the chat stand-in hands it over. */
    public static class Chat {
        public String from, to, text;
        public long msgTime = System.currentTimeMillis();
        transient boolean delivered;
    }

    /** JSON shape of the app's model.Grass: a salon picture on the grass page. */
    public static class Grass {
        public int id, salon_id;
        public String img;
    }

    /**
     * A stored account: the private part (password, token, settings, whom it follows and blocks,
     * its uploaded contacts) and its public info and medals.
     */
    public static class User {
        public final int id;
        public String phone, password, token, uuid, openid = "";
        public String forbid = "1";          // "2": others may not add this user
        public final int[] push = {0, 1, 1, 1, 1, 1, 1, 1};   // push setting types 0..7; 0 is do-not-disturb
        public final Set<Integer> following = new LinkedHashSet<>();
        public final Set<Integer> blocked = new LinkedHashSet<>();
        public final List<long[]> upLog = new CopyOnWriteArrayList<>();   // each like: {time ms, label id}
        public final Map<String, String> contacts = new LinkedHashMap<>();   // phone -> name
        public final List<Medal> medals = new ArrayList<>();
        public final UserInfoDetail info = new UserInfoDetail();

        User(int id) {
            this.id = id;
            info.id = id;
        }
    }

    /** The newest release of the app; versions below minVersion must update, below version may. */
    public static class Release {
        public String version = "1.0", minVersion = "1.0", upinfo = "", appurl = "";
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

    /** The password "123456" as the app sends it (AppUtils.encryptPassword: MD5 hex). */
    public static final String DEFAULT_PASSWORD = "e10adc3949ba59abbe56e057f20f883e";

    /** The duty officer who answers the official chat; the app opens that chat as linglong_47897. */
    public static final int DUTY_ID = 47897;

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, User> byToken = new LinkedHashMap<>();
    private final List<Label> labels = new ArrayList<>();
    private final List<Event> events = new ArrayList<>();
    private final Release release = new Release();
    private final Map<String, String> codes = new HashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Grass> grass = new ArrayList<>();
    private final List<Chat> chats = new ArrayList<>();
    private final Set<String> uploadTokens = new LinkedHashSet<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> invitations = new HashMap<>();   // invitation code -> phone
    private int nextUserId = 10001;
    /** util/setting: when true, sign-up first asks for an invitation code. */
    public volatile boolean invitationRequired;
    private int nextMessageId = 1;

    /** imageRoot: absolute URL the label images are served under, e.g. http://127.0.0.1:PORT/img/ */
    public Store(String imageRoot) {
        // Order matches SalonTagLayout's ten boxes (tv_recreational ... tv_other); ids 1..10.
        for (int i = 0; i < LABEL_NAMES.length; i++) {
            Label l = new Label();
            l.id = i + 1;
            l.name = LABEL_NAMES[i];
            l.image_selected_url = imageRoot + seedPicture("label_" + l.id + "_on.png");
            l.image_unselected_url = imageRoot + seedPicture("label_" + l.id + "_off.png");
            labels.add(l);
        }
        User duty = new User(DUTY_ID);
        duty.phone = "";
        duty.password = newId();
        duty.uuid = newId();
        duty.info.name = "玲珑值日生";
        users.put(duty.id, duty);
    }

    public synchronized User duty() { return users.get(DUTY_ID); }

    public synchronized Release release() { return release; }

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

    public synchronized List<User> users() { return new ArrayList<>(users.values()); }

    /**
     * The viewer's relation to target, as the app reads it: 1 viewer follows, 2 target follows
     * viewer, 3 both, 4 viewer blocked target; plus 8 where target lets no one add them and no
     * follow joins the two.
     */
    public synchronized int relation(User viewer, User target) {
        if (viewer == null || viewer == target) return 0;
        int r;
        if (viewer.blocked.contains(target.id)) {
            r = 4;
        } else {
            r = (viewer.following.contains(target.id) ? 1 : 0) | (target.following.contains(viewer.id) ? 2 : 0);
        }
        if ((r == 0 || r == 4) && "2".equals(target.forbid)) r |= 8;
        return r;
    }

    /**
     * A copy of target's public info as viewer sees it: friend_type is the viewer's relation to it;
     * the phone number shows to its owner only.
     */
    public synchronized UserInfoDetail infoFor(User viewer, User target) {
        UserInfoDetail d = GSON.fromJson(GSON.toJson(target.info), UserInfoDetail.class);
        d.friend_type = String.valueOf(relation(viewer, target));
        if (viewer != target) d.phone = "";
        return d;
    }

    /** action: 1 follow, 2 unfollow, 3 block (both follows end), 4 unblock. */
    public synchronized void setRelation(User viewer, User target, int action) {
        if (viewer == target) throw new ApiError(ApiError.BAD_PARAM, "不能对自己操作");
        switch (action) {
            case 1:
                if (target.blocked.contains(viewer.id) || (relation(viewer, target) & 8) != 0) {
                    throw new ApiError(ApiError.NOT_ALLOWED, "由于该用户的设置你无法加其为好友");
                }
                viewer.blocked.remove(target.id);
                if (viewer.following.add(target.id)) {
                    Message m = addMessage(target.id, 2, 2, viewer);
                    m.message = "关注了你";
                }
                break;
            case 2:
                viewer.following.remove(target.id);
                break;
            case 3:
                viewer.blocked.add(target.id);
                viewer.following.remove(target.id);
                target.following.remove(viewer.id);
                break;
            case 4:
                viewer.blocked.remove(target.id);
                break;
            default:
                throw new ApiError(ApiError.BAD_PARAM, "参数错误: type=" + action);
        }
    }

    /** The users whom u follows (type 1) or who follow u (type 2), latest first. */
    public synchronized List<User> relations(User u, int type) {
        List<User> list = new ArrayList<>();
        if (type == 1) {
            for (int id : u.following) list.add(users.get(id));
        } else if (type == 2) {
            for (User other : users.values()) if (other.following.contains(u.id)) list.add(other);
        } else {
            throw new ApiError(ApiError.BAD_PARAM, "参数错误: type=" + type);
        }
        Collections.reverse(list);
        return list;
    }

    /** A like on u's content in a salon of the label: counts for u's hot ranking. */
    public synchronized void addUp(int userId, int labelId) {
        User u = users.get(userId);
        if (u == null) return;
        u.info.up_count++;
        u.upLog.add(new long[] {System.currentTimeMillis(), labelId});
    }

    /** Issues a fresh 6-digit SMS code for phone; the last one issued is the valid one. */
    public synchronized String issueCode(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(phone, code);
        return code;
    }

    /** The code last issued for phone (what the SMS would have said), or null. */
    public synchronized String verifyCode(String phone) { return codes.get(phone); }

    /** True, and the code is used up, when code is the one issued for phone. */
    public synchronized boolean useCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) return false;
        codes.remove(phone);
        return true;
    }

    /** Issues an invitation code for the phone that applied for one (sent by SMS in a real run). */
    public synchronized String issueInvitationCode(String phone) {
        String code = newId().substring(0, 8).toUpperCase();
        invitations.put(code, phone);
        return code;
    }

    /** The invitation code last issued for phone, or null. */
    public synchronized String invitationCode(String phone) {
        String found = null;
        for (Map.Entry<String, String> e : invitations.entrySet()) if (e.getValue().equals(phone)) found = e.getKey();
        return found;
    }

    /** True, and the code is used up, when code is an issued invitation code. */
    public synchronized boolean useInvitationCode(String code) {
        return code != null && invitations.remove(code.trim().toUpperCase()) != null;
    }

    /**
     * Adds a message for owner in a category (2 follows, 5 notices, 6 favourites, 7 interactions;
     * 1, 3 and 4 also count as interactions) from a user (null for the system); the caller fills
     * in the salon, post and comment fields.
     */
    public synchronized Message addMessage(int owner, int category, int type, User from) {
        Message m = new Message();
        m.id = nextMessageId++;
        m.owner = owner;
        m.category = category;
        m.type = type;
        if (from != null) {
            m.userId = from.id;
            m.sourceId = from.id;
            m.name = from.info.name;
            m.headImg = from.info.head_img;
        }
        messages.add(m);
        return m;
    }

    /** owner's messages of the given categories, latest first. */
    public synchronized List<Message> messages(int owner, Set<Integer> categories) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages) if (m.owner == owner && categories.contains(m.category)) list.add(0, m);
        return list;
    }

    /** Marks owner's messages read: those with the given id, or (id < 0) all of the category. */
    public synchronized void markRead(int owner, int id, int category) {
        for (Message m : messages) {
            if (m.owner == owner && (id >= 0 ? m.id == id : m.category == category)) m.readFlag = 1;
        }
    }

    /** The user whose chat account name is "linglong_" + id, or null. */
    public synchronized User chatUser(String name) {
        if (name == null || !name.startsWith("linglong_")) return null;
        try {
            return users.get(Integer.parseInt(name.substring("linglong_".length())));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Keeps a chat message until its receiver picks it up. */
    public synchronized Chat addChat(String from, String to, String text) {
        Chat c = new Chat();
        c.from = from;
        c.to = to;
        c.text = text;
        chats.add(c);
        return c;
    }

    /** The chat messages to an account that it has not picked up yet; they count as picked up now. */
    public synchronized List<Chat> takeChats(String to) {
        List<Chat> list = new ArrayList<>();
        for (Chat c : chats) {
            if (!c.delivered && c.to.equals(to)) {
                c.delivered = true;
                list.add(c);
            }
        }
        return list;
    }

    /** Every chat message sent to an account, oldest first. */
    public synchronized List<Chat> chatsTo(String to) {
        List<Chat> list = new ArrayList<>();
        for (Chat c : chats) if (c.to.equals(to)) list.add(c);
        return list;
    }

    public synchronized void addGrass(int salonId, String img) {
        Grass g = new Grass();
        g.id = grass.size() + 1;
        g.salon_id = salonId;
        g.img = img;
        grass.add(g);
    }

    public synchronized List<Grass> grass() { return new ArrayList<>(grass); }

    public synchronized String issueUploadToken() {
        String t = newId();
        uploadTokens.add(t);
        return t;
    }

    /** Keeps an upload under key (a new key when null) and returns the key. */
    public synchronized String putUpload(String token, String key, byte[] bytes) {
        if (!uploadTokens.contains(token)) throw new ApiError(ApiError.TOKEN_INVALID, "上传凭证无效");
        String k = key != null ? key : newId();
        uploads.put(k, bytes);
        return k;
    }

    /** Keeps a picture that the seed hands out as an upload under key (a PNG made for it); returns key. */
    public synchronized String seedPicture(String key) {
        uploads.put(key, BackendServer.png(key));
        return key;
    }

    /** The bytes uploaded under key, or null. */
    public synchronized byte[] upload(String key) { return uploads.get(key); }

    public synchronized List<Label> labels() { return new ArrayList<>(labels); }

    public synchronized void recordEvent(Map<String, String> params) { events.add(new Event(params)); }

    public synchronized List<Event> events() { return new ArrayList<>(events); }
}
