// Backend stand-in: a small in-memory server that answers the app's form posts; the real backend can't be had.
package com.ralmenia.linglong.backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The content half of the stand-in's data: salons, take-parts (posts) and comments, favourites,
 * reports, drafts, label subscriptions, and the shop (tags, goods, presales, daily specials),
 * banners, special topics and official activities. Users are {@link Store}'s; user
 * ids join the two. Every method is synchronized on this store, and the routes shape their answers
 * while holding it.
 */
public class ContentStore {

    public static class Salon {
        public final int id;
        public int createrId, type, labelId, pv;
        public String title = "", img = "", content = "[]", rules = "[]";
        public final long createAt = System.currentTimeMillis();
        public boolean deleted;
        public final Set<Integer> favs = new LinkedHashSet<>();

        Salon(int id) { this.id = id; }
    }

    /** A take-part (type 1) or an answer to one (type 2, replyId = the take-part). */
    public static class Post {
        public final int id;
        public int salonId, createrId, type = 1, replyId;
        public String content = "[]";
        public long createAt = System.currentTimeMillis();
        public boolean folded, great, deleted;
        public final Set<Integer> likes = new LinkedHashSet<>();

        Post(int id) { this.id = id; }
    }

    public static class Comment {
        public final int id;
        public int postId, createrId;
        public String content;
        public final long createAt = System.currentTimeMillis();

        Comment(int id) { this.id = id; }
    }

    /** A report: type 1 a take-part, 2 a salon; reason is a ReportReasons key. */
    public static class Report {
        public int userId, type, targetId;
        public String reason;
    }

    public static class Draft {
        public final int draftId;
        public int userId, salonId, type, labelId;
        public String title = "", img = "", content = "[]", rules = "[]";
        public long updateAt;

        Draft(int draftId) { this.draftId = draftId; }
    }

    public static class Tag {
        public int tagid;
        public String tagname, tagimg;
    }

    public static class Commodity {
        public int id, tagId, salonId;
        public String title, img, url;
        public double price;
    }

    /** A presale; users in reminded get a reminder when it starts. */
    public static class Advance {
        public int id, salonId;
        public String title, img, remark;
        public long startAt;
        public final Set<Integer> reminded = new LinkedHashSet<>();
    }

    /** A daily special of the shop, on until stopTime (ms). */
    public static class DailySpecial {
        public int id;
        public String title, img, url, oldPrice;
        public double minusPrice;
        public long stopTime;
    }

    public static class Banner {
        public int id;
        public String img, title, url;
    }

    /** A special topic: salons gathered under a label. */
    public static class Topic {
        public int id, labelId;
        public String title, img;
        public final List<Integer> salonIds = new ArrayList<>();
    }

    public static class OfficialActivity {
        public String img;
        public int salonId;
    }

    private final Map<Integer, Salon> salons = new LinkedHashMap<>();
    private final Map<Integer, Post> posts = new LinkedHashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<Report> reports = new ArrayList<>();
    private final Map<Integer, Draft> drafts = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> subscriptions = new LinkedHashMap<>();
    public final List<Tag> tags = new ArrayList<>();
    public final List<Commodity> commodities = new ArrayList<>();
    public final List<Advance> advances = new ArrayList<>();
    public final List<DailySpecial> dailySpecials = new ArrayList<>();
    public final List<Banner> banners = new ArrayList<>();
    public final List<Topic> topics = new ArrayList<>();
    public final List<OfficialActivity> activities = new ArrayList<>();
    private int nextId = 1;

    // ---- salons --------------------------------------------------------------------------------

    public synchronized Salon addSalon(int createrId, String title, int type, int labelId, String img,
                                       String content, String rules) {
        Salon s = new Salon(nextId++);
        s.createrId = createrId;
        update(s, title, type, labelId, img, content, rules);
        salons.put(s.id, s);
        return s;
    }

    public synchronized void update(Salon s, String title, int type, int labelId, String img,
                                    String content, String rules) {
        s.title = title;
        s.type = type;
        s.labelId = labelId;
        s.img = img == null ? "" : img;
        s.content = content == null ? "[]" : content;
        s.rules = rules == null ? "[]" : rules;
    }

    /** The salon, or null when there is none or it was deleted. */
    public synchronized Salon salon(int id) {
        Salon s = salons.get(id);
        return s == null || s.deleted ? null : s;
    }

    /** Live salons, newest first; labelId 0 = all labels. */
    public synchronized List<Salon> salons(int labelId) {
        List<Salon> out = new ArrayList<>();
        for (Salon s : salons.values()) {
            if (!s.deleted && (labelId == 0 || s.labelId == labelId)) out.add(0, s);
        }
        return out;
    }

    /** How hot a salon is: its views, favourites and (unfolded) take-parts. */
    public synchronized int heat(Salon s) {
        return s.pv + s.favs.size() + takeParts(s.id, false).size();
    }

    // ---- posts and comments --------------------------------------------------------------------

    public synchronized Post addPost(int salonId, int createrId, int type, int replyId, String content) {
        Post p = new Post(nextId++);
        p.salonId = salonId;
        p.createrId = createrId;
        p.type = type;
        p.replyId = replyId;
        p.content = content;
        posts.put(p.id, p);
        return p;
    }

    public synchronized Post post(int id) {
        Post p = posts.get(id);
        return p == null || p.deleted || salon(p.salonId) == null ? null : p;
    }

    /** A salon's take-parts (type 1), folded or not, oldest first. */
    public synchronized List<Post> takeParts(int salonId, boolean folded) {
        List<Post> out = new ArrayList<>();
        for (Post p : posts.values()) {
            if (p.salonId == salonId && p.type == 1 && !p.deleted && p.folded == folded) out.add(p);
        }
        return out;
    }

    /** The answers to a take-part, oldest first. */
    public synchronized List<Post> answers(int postId) {
        List<Post> out = new ArrayList<>();
        for (Post p : posts.values()) {
            if (p.type == 2 && p.replyId == postId && !p.deleted) out.add(p);
        }
        return out;
    }

    /** A user's take-parts in live salons, newest first. */
    public synchronized List<Post> postsBy(int userId) {
        List<Post> out = new ArrayList<>();
        for (Post p : posts.values()) {
            if (p.createrId == userId && p.type == 1 && post(p.id) != null) out.add(0, p);
        }
        return out;
    }

    /** How many take-parts the user wrote since midnight. */
    public synchronized int takePartsToday(int userId) {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        int n = 0;
        for (Post p : posts.values()) {
            if (p.createrId == userId && p.type == 1 && p.createAt >= midnight.getTimeInMillis()) n++;
        }
        return n;
    }

    public synchronized Comment addComment(int postId, int createrId, String content) {
        Comment c = new Comment(nextId++);
        c.postId = postId;
        c.createrId = createrId;
        c.content = content;
        comments.add(c);
        return c;
    }

    public synchronized Comment comment(int id) {
        for (Comment c : comments) if (c.id == id) return c;
        return null;
    }

    public synchronized void deleteComment(Comment c) { comments.remove(c); }

    /** A take-part's comments, oldest first. */
    public synchronized List<Comment> comments(int postId) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : comments) if (c.postId == postId) out.add(c);
        return out;
    }

    // ---- reports, drafts, subscriptions --------------------------------------------------------

    public synchronized void addReport(int userId, int type, int targetId, String reason) {
        Report r = new Report();
        r.userId = userId;
        r.type = type;
        r.targetId = targetId;
        r.reason = reason;
        reports.add(r);
    }

    public synchronized List<Report> reports() { return new ArrayList<>(reports); }

    public synchronized Draft newDraft(int userId) {
        Draft d = new Draft(nextId++);
        d.userId = userId;
        drafts.put(d.draftId, d);
        return d;
    }

    /** The user's draft, or null when there is none of theirs under that id. */
    public synchronized Draft draft(int userId, int draftId) {
        Draft d = drafts.get(draftId);
        return d != null && d.userId == userId ? d : null;
    }

    /** The user's drafts, last saved first. */
    public synchronized List<Draft> drafts(int userId) {
        List<Draft> out = new ArrayList<>();
        for (Draft d : drafts.values()) if (d.userId == userId) out.add(d);
        out.sort((a, b) -> Long.compare(b.updateAt, a.updateAt));
        return out;
    }

    public synchronized void deleteDraft(Draft d) { drafts.remove(d.draftId); }

    /** The label ids the user subscribed to (a live set). */
    public synchronized Set<Integer> subscriptions(int userId) {
        return subscriptions.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    // ---- shop and the rest ---------------------------------------------------------------------

    /** Goods of a tag (0 = all) or of a salon (salonId > 0), in the order they were added. */
    public synchronized List<Commodity> commodities(int tagId, int salonId) {
        List<Commodity> out = new ArrayList<>();
        for (Commodity c : commodities) {
            if ((tagId == 0 || c.tagId == tagId) && (salonId == 0 || c.salonId == salonId)) out.add(c);
        }
        return out;
    }

    public synchronized Advance advance(int id) {
        for (Advance a : advances) if (a.id == id) return a;
        return null;
    }

    public synchronized Topic topic(int id) {
        for (Topic t : topics) if (t.id == id) return t;
        return null;
    }

    /**
     * A small start: two users (phones 19900000001/2, password 123456; the first wears a medal),
     * three salons with take-parts, an answer and a comment, the shop (three tags, goods, one of
     * them a salon's, a presale, a daily special), a banner, a special topic and an official
     * activity. Its pictures are kept as uploads (Store.seedPicture), so the image host serves them;
     * the web addresses of its goods, special and banner are pages under pageRoot (e.g.
     * http://127.0.0.1:PORT/page/) that name them.
     */
    public synchronized void seed(Store users, String pageRoot) {
        Store.User host = users.register("19900000001", Store.DEFAULT_PASSWORD, "玲珑小助手");
        Store.User guest = users.register("19900000002", Store.DEFAULT_PASSWORD, "茶社常客");
        host.medals.add(new Store.Medal(1, users.seedPicture("seed/medal_1.png")));
        for (Store.User u : new Store.User[] {host, guest}) {
            u.info.head_img = users.seedPicture("seed/head_" + u.id + ".png");
        }
        String[][] salonText = {
            {"周末去哪儿看展？", "4", "最近城里的展览很多，大家推荐一个吧。"},
            {"一道家常菜的秘诀", "5", "每个人家里都有一道拿手菜，说说你的做法。"},
            {"读过最难忘的一本书", "2", "那本书让你改变了什么？"},
        };
        List<Salon> made = new ArrayList<>();
        for (String[] t : salonText) {
            Salon salon = addSalon(host.id, t[0], 0, Integer.parseInt(t[1]),
                    users.seedPicture("seed/salon_" + (made.size() + 1) + ".png"),
                    "[{\"text\":\"" + t[2] + "\",\"image\":\"\"}]", "[]");
            Post first = addPost(salon.id, guest.id, 1, 0, "[{\"text\":\"我先来说说。\",\"image\":\"\"}]");
            first.createAt -= 24 * 3600 * 1000L; // yesterday's, so the guest still has today's take-parts
            addPost(salon.id, host.id, 2, first.id, "[{\"text\":\"谢谢参与！\",\"image\":\"\"}]");
            addComment(first.id, host.id, "说得好");
            first.likes.add(host.id);
            users.addUp(guest.id, salon.labelId);
            users.addGrass(salon.id, users.seedPicture("seed/grass_" + salon.id + ".png"));
            made.add(salon);
        }
        made.get(0).favs.add(guest.id);

        String[] tagNames = {"茶具", "书籍", "美食"};
        for (int i = 0; i < tagNames.length; i++) {
            Tag tag = new Tag();
            tag.tagid = i + 1;
            tag.tagname = tagNames[i];
            tag.tagimg = users.seedPicture("seed/tag_" + tag.tagid + ".png");
            tags.add(tag);
            for (int j = 0; j < 2; j++) {
                Commodity c = new Commodity();
                c.id = newId();
                c.tagId = tag.tagid;
                c.salonId = i == 2 ? made.get(1).id : 0;
                c.title = tagNames[i] + (j + 1) + "号";
                c.img = users.seedPicture("seed/goods_" + c.id + ".png");
                c.url = pageRoot + "goods/" + c.id;
                c.price = 39 + 20 * j;
                commodities.add(c);
            }
        }
        Advance a = new Advance();
        a.id = newId();
        a.salonId = made.get(1).id;
        a.title = "秋茶预售";
        a.img = users.seedPicture("seed/advance.png");
        a.remark = "三天后开售";
        a.startAt = System.currentTimeMillis() + 3 * 24 * 3600 * 1000L;
        advances.add(a);
        DailySpecial d = new DailySpecial();
        d.id = newId();
        d.title = "今日特价：白瓷茶杯";
        d.img = users.seedPicture("seed/special.png");
        d.url = pageRoot + "special/" + d.id;
        d.oldPrice = "88";
        d.minusPrice = 20;
        d.stopTime = System.currentTimeMillis() + 24 * 3600 * 1000L;
        dailySpecials.add(d);

        Banner b = new Banner();
        b.id = newId();
        b.img = users.seedPicture("seed/banner.png");
        b.title = "欢迎来到玲珑";
        b.url = pageRoot + "banner/" + b.id;
        banners.add(b);
        Topic topic = new Topic();
        topic.id = newId();
        topic.labelId = 4;
        topic.title = "出游季";
        topic.img = users.seedPicture("seed/topic.png");
        topic.salonIds.add(made.get(0).id);
        topics.add(topic);
        OfficialActivity act = new OfficialActivity();
        act.img = users.seedPicture("seed/activity.png");
        act.salonId = made.get(2).id;
        activities.add(act);
    }

    private int newId() { return nextId++; }
}
