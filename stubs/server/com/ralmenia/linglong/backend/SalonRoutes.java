// Backend stand-in: a small in-memory server that answers the app's form posts; the real backend can't be had.
package com.ralmenia.linglong.backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.ralmenia.linglong.backend.BackendServer.intParam;
import static com.ralmenia.linglong.backend.BackendServer.map;
import static com.ralmenia.linglong.backend.BackendServer.need;
import static com.ralmenia.linglong.backend.BackendServer.opt;

/**
 * Salon routes: salons (detail, lists, publish, favourite, delete, the daily take-part limit),
 * take-parts and their answers and comments, reports, drafts, label subscriptions, server time.
 * Answer shapes follow the app's models (SalonDetail, Salon, Post, PostList, FavUserList,
 * BaseSalonCard/SalonCard, SalonDraft, GetSubscribeResponse, ServerDate).
 */
final class SalonRoutes {
    /** Take-parts a user may write a day (salon/getPermission, post/add). */
    static final int DAILY_TAKE_PARTS = 3;

    private SalonRoutes() {}

    static void register(BackendServer s) {
        Store users = s.store();
        ContentStore cs = s.content();

        route(s, "salon/querySalonById", p -> {
            ContentStore.Salon salon = salon(cs, p);
            salon.pv++;
            Store.User viewer = s.optionalUser(p);
            List<Map<String, Object>> great = new ArrayList<>();
            for (ContentStore.Post post : cs.takeParts(salon.id, false)) {
                if (post.great) great.add(map("id", post.id));
            }
            boolean mine = viewer != null && viewer.id == salon.createrId;
            return map("salon", salonJson(cs, users, salon, viewer), "creater", info(users, viewer, salon.createrId),
                    "del_btn", mine ? 1 : 0, "fold_count", cs.takeParts(salon.id, true).size(),
                    "greateposts", great);
        });

        // Publish or (with id) edit a salon; a draft it came from (draft_id) is used up.
        route(s, "salon/add", p -> {
            Store.User u = s.requireUser(p);
            String title = need(p, "title");
            int type = intParam(p, "type", 0);
            int label = intParam(p, "label_id", 0);
            if (label(users, label) == null) throw new ApiError(ApiError.BAD_PARAM, "请选择标签");
            ContentStore.Salon salon;
            if (p.containsKey("id") && intParam(p, "id", 0) > 0) {
                salon = salon(cs, p);
                if (salon.createrId != u.id) throw new ApiError(ApiError.BAD_PARAM, "只能编辑自己的沙龙");
                cs.update(salon, title, type, label, opt(p, "img", ""), p.get("content"), p.get("rules"));
            } else {
                salon = cs.addSalon(u.id, title, type, label, opt(p, "img", ""), p.get("content"), p.get("rules"));
            }
            ContentStore.Draft d = cs.draft(u.id, intParam(p, "draft_id", -1));
            if (d != null) cs.deleteDraft(d);
            return map("salonId", salon.id);
        });

        // Feeds: salon cards of one label (0 or none = all); type 1 hottest (views, favourites and
        // take-parts), 3 those of the label's top users (most liked there first), else newest first.
        route(s, "salon/getSalonList", p -> {
            int type = intParam(p, "type", 2);
            List<ContentStore.Salon> salons = cs.salons(intParam(p, "label", 0));
            if (type == 1) salons.sort(Comparator.comparingInt((ContentStore.Salon x) -> -cs.heat(x)));
            if (type == 3) {
                salons.removeIf(x -> creatorUps(users, x) == 0);
                salons.sort(Comparator.comparingInt((ContentStore.Salon x) -> -creatorUps(users, x)));
            }
            List<Map<String, Object>> cards = new ArrayList<>();
            for (ContentStore.Salon salon : salons) cards.add(card(cs, users, salon));
            return cardPage(p, cards);
        });

        route(s, "salon/favorite", p -> {
            ContentStore.Salon salon = salon(cs, p);
            Store.User u = s.requireUser(p);
            if (salon.favs.add(u.id)) tell(users, salon.createrId, 6, 102, u, "收藏了你的沙龙", salon);
            return map("favCount", salon.favs.size(), "is_focus", 1);
        });
        route(s, "salon/unfavorite", p -> {
            ContentStore.Salon salon = salon(cs, p);
            salon.favs.remove(s.requireUser(p).id);
            return map("favCount", salon.favs.size(), "is_focus", 0);
        });

        route(s, "salon/getFavUserList", p -> {
            Store.User viewer = s.optionalUser(p);
            List<Store.UserInfoDetail> fans = new ArrayList<>();
            for (int id : salon(cs, p).favs) fans.add(info(users, viewer, id));
            return page(p, fans, "results");
        });

        route(s, "salon/delete", p -> {
            ContentStore.Salon salon = salon(cs, p);
            if (salon.createrId != s.requireUser(p).id) throw new ApiError(ApiError.BAD_PARAM, "只能删除自己的沙龙");
            salon.deleted = true;
            return null;
        });

        route(s, "salon/getPermission", p -> map("post_auth",
                cs.takePartsToday(s.requireUser(p).id) < DAILY_TAKE_PARTS ? "1" : "0"));

        // type 5 all, 6 by people I follow, 3 those the owner answered; sort 0 hottest (most
        // comments and answers), 1 newest.
        route(s, "post/queryPostsBySalonId", p -> postList(cs, users, p, s.optionalUser(p), false));
        route(s, "post/queryFoldedPostsBySalonId", p -> postList(cs, users, p, s.optionalUser(p), true));

        route(s, "post/queryPostById", p -> {
            ContentStore.Post post = post(cs, p);
            List<Map<String, Object>> list = new ArrayList<>();
            list.add(postJson(cs, users, post));
            for (ContentStore.Post answer : cs.answers(post.id)) list.add(postJson(cs, users, answer));
            return page(p, list, "post");
        });

        // Take part (type 1), answer a take-part (type 2, reply_id), or edit my own (id).
        route(s, "post/add", p -> {
            Store.User u = s.requireUser(p);
            String content = need(p, "content");
            if (p.containsKey("id")) {
                ContentStore.Post post = post(cs, p);
                if (post.createrId != u.id) throw new ApiError(ApiError.BAD_PARAM, "只能编辑自己的参与");
                post.content = content;
                return map("id", post.id);
            }
            // the take-part editor names the salon "salon_id"
            ContentStore.Salon salon = cs.salon(id(p, "salon_id", "salonId"));
            if (salon == null) throw new ApiError(ApiError.NOT_FOUND, "沙龙不存在");
            ContentStore.Post to = null;
            if (intParam(p, "type", 1) == 2) {
                to = cs.post(intParam(p, "reply_id", -1));
                if (to == null || to.salonId != salon.id) throw new ApiError(ApiError.NOT_FOUND, "参与不存在");
            } else if (cs.takePartsToday(u.id) >= DAILY_TAKE_PARTS) {
                throw new ApiError(ApiError.BAD_PARAM, "每天最多参与" + DAILY_TAKE_PARTS + "次沙龙");
            }
            ContentStore.Post post = cs.addPost(salon.id, u.id, to == null ? 1 : 2, to == null ? 0 : to.id, content);
            Store.Message m = to == null ? tell(users, salon.createrId, 7, 5, u, "参与了你的沙龙", salon)
                    : tell(users, to.createrId, 7, 7, u, "回复了你的参与", salon);
            if (m != null) {
                m.postId = to == null ? post.id : to.id;
                m.replyId = to == null ? 0 : post.id;
                m.content = text(content);
            }
            return map("id", post.id);
        });

        // The salon owner folds/unfolds (fold 1/0), pins/unpins (great 1/0) or deletes a take-part;
        // its writer may delete it too.
        route(s, "post/fold", p -> { ownPost(cs, s, p, true).folded = intParam(p, "fold", 1) == 1; return null; });
        route(s, "post/pin", p -> { ownPost(cs, s, p, true).great = intParam(p, "great", 1) == 1; return null; });
        route(s, "post/delete", p -> { ownPost(cs, s, p, false).deleted = true; return null; });

        // newest first
        route(s, "comment/list", p -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (ContentStore.Comment c : cs.comments(post(cs, p).id)) {
                Store.UserInfoDetail who = info(users, c.createrId);
                list.add(0, map("id", c.id, "post_id", c.postId, "content", c.content, "createAt", c.createAt,
                        "creater_id", who.id, "createrName", who.name, "createrHeadImg", who.head_img));
            }
            return page(p, list, "comments");
        });

        route(s, "comment/add", p -> {
            Store.User u = s.requireUser(p);
            ContentStore.Post post = post(cs, p);
            ContentStore.Comment c = cs.addComment(post.id, u.id, need(p, "content"));
            Store.Message m = tell(users, post.createrId, 7, 15, u, "评论了你的参与", cs.salon(post.salonId));
            if (m != null) {
                m.postId = post.id;
                m.commentId = c.id;
                m.content = c.content;
            }
            return map("id", c.id);
        });

        // type 1 a take-part, 2 a salon.
        route(s, "report/add", p -> {
            Store.User u = s.requireUser(p);
            int type = intParam(p, "type", 0);
            int target = intParam(p, "targetId", -1);
            boolean found = type == 1 ? cs.post(target) != null : type == 2 && cs.salon(target) != null;
            if (type != 1 && type != 2) throw new ApiError(ApiError.BAD_PARAM, "举报类型错误");
            if (!found) throw new ApiError(ApiError.NOT_FOUND, "举报对象不存在");
            cs.addReport(u.id, type, target, need(p, "reason"));
            return null;
        });

        route(s, "util/getServerTime", p -> map("systime", System.currentTimeMillis()));

        // Save a salon draft (a new one, or draftId's).
        route(s, "draft/save", p -> {
            Store.User u = s.requireUser(p);
            ContentStore.Draft d = p.containsKey("draftId") ? draft(cs, u, p) : cs.newDraft(u.id);
            d.salonId = intParam(p, "salonId", 0);
            d.title = opt(p, "title", "");
            d.type = intParam(p, "type", 0);
            d.labelId = intParam(p, "label_id", 0);
            d.img = opt(p, "img", "");
            d.content = opt(p, "content", "[]");
            d.rules = opt(p, "rules", "[]");
            d.updateAt = System.currentTimeMillis();
            return map("draftId", d.draftId);
        });

        route(s, "draft/list", p -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (ContentStore.Draft d : cs.drafts(s.requireUser(p).id)) {
                list.add(map("draftId", d.draftId, "salonId", d.salonId, "createrId", d.userId, "title", d.title,
                        "type", d.type, "label_id", d.labelId, "img", d.img, "content", d.content,
                        "rules", d.rules, "updateAt", d.updateAt));
            }
            return page(p, list, "drafts");
        });

        route(s, "draft/count", p -> cs.drafts(s.requireUser(p).id).size());

        route(s, "draft/delete", p -> {
            cs.deleteDraft(draft(cs, s.requireUser(p), p));
            return null;
        });

        // Label subscriptions: value = label ids joined by commas; id = one label id.
        route(s, "subscribe/add", p -> {
            Store.User u = s.requireUser(p);
            List<Integer> ids = new ArrayList<>();
            for (String v : need(p, "value").split(",")) ids.add(labelId(users, v));
            cs.subscriptions(u.id).addAll(ids);
            return null;
        });
        route(s, "subscribe/unadd", p -> {
            Store.User u = s.requireUser(p);
            cs.subscriptions(u.id).remove(labelId(users, need(p, "id")));
            return null;
        });
        route(s, "subscribe/get", p -> {
            Store.User u = s.requireUser(p);
            Set<Integer> mine = cs.subscriptions(u.id);
            return map("subscribestatus", mine.contains(labelId(users, need(p, "id"))) ? 1 : 0);
        });
    }

    /** Likes the salon's creator got in the salon's label. */
    private static int creatorUps(Store users, ContentStore.Salon salon) {
        Store.User u = users.user(salon.createrId);
        int n = 0;
        if (u != null) for (long[] up : u.upLog) if (up[1] == salon.labelId) n++;
        return n;
    }

    // ---- helpers shared with the other routes ---------------------------------------------------

    /** Registers a handler that runs while holding the content store, so answers are consistent. */
    static void route(BackendServer s, String path, BackendServer.Handler h) {
        ContentStore cs = s.content();
        s.route(path, p -> {
            synchronized (cs) {
                return h.handle(p);
            }
        });
    }

    /** The salon named by salonId (or id); ApiError when it does not exist. */
    static ContentStore.Salon salon(ContentStore cs, Map<String, String> p) {
        ContentStore.Salon salon = cs.salon(id(p, "salonId", "id"));
        if (salon == null) throw new ApiError(ApiError.NOT_FOUND, "沙龙不存在");
        return salon;
    }

    static ContentStore.Post post(ContentStore cs, Map<String, String> p) {
        ContentStore.Post post = cs.post(id(p, "postId", "id"));
        if (post == null) throw new ApiError(ApiError.NOT_FOUND, "参与不存在");
        return post;
    }

    /** The take-part of postId, if the caller may change it: the salon owner, or (unless ownerOnly) its writer. */
    private static ContentStore.Post ownPost(ContentStore cs, BackendServer s, Map<String, String> p, boolean ownerOnly) {
        Store.User u = s.requireUser(p);
        ContentStore.Post post = post(cs, p);
        if (u.id != cs.salon(post.salonId).createrId && (ownerOnly || u.id != post.createrId)) {
            throw new ApiError(ApiError.BAD_PARAM, "没有权限");
        }
        return post;
    }

    private static ContentStore.Draft draft(ContentStore cs, Store.User u, Map<String, String> p) {
        ContentStore.Draft d = cs.draft(u.id, intParam(p, "draftId", -1));
        if (d == null) throw new ApiError(ApiError.NOT_FOUND, "草稿不存在");
        return d;
    }

    static Store.Label label(Store users, int id) {
        for (Store.Label l : users.labels()) if (l.id == id) return l;
        return null;
    }

    private static int labelId(Store users, String value) {
        Store.Label l = null;
        try {
            l = label(users, Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            // not a label id: refused below
        }
        if (l == null) throw new ApiError(ApiError.BAD_PARAM, "标签不存在: " + value);
        return l.id;
    }

    /** The first of the named parameters that is there, as an id; ApiError when none is or it is no number. */
    static int id(Map<String, String> p, String... names) {
        String v = need(p, names);
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new ApiError(ApiError.BAD_PARAM, "参数错误: " + v);
        }
    }

    /** A user's public info; an empty one for an unknown id. */
    static Store.UserInfoDetail info(Store users, int id) {
        return info(users, null, id);
    }

    /** A user's public info with the viewer's relation to them (friend_type). */
    static Store.UserInfoDetail info(Store users, Store.User viewer, int id) {
        Store.User u = users.user(id);
        return u != null ? users.infoFor(viewer, u) : new Store.UserInfoDetail();
    }

    /**
     * Tells owner about from's action on their content in salon: a message of the category (6
     * favourites, 7 interactions) and type; none when they are the same user. The caller adds the
     * post, comment and text.
     */
    static Store.Message tell(Store users, int owner, int category, int type, Store.User from,
                                      String message, ContentStore.Salon salon) {
        if (owner == from.id) return null;
        Store.Message m = users.addMessage(owner, category, type, from);
        m.message = message;
        m.salonId = salon.id;
        m.title = salon.title;
        m.salonImg = salon.img;
        return m;
    }

    /** The first text block of a content JSON string ([{text, image}]), for feed lines. */
    static String text(String content) {
        try {
            for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(content).getAsJsonArray()) {
                com.google.gson.JsonElement t = e.getAsJsonObject().get("text");
                if (t != null && !t.getAsString().isEmpty()) return t.getAsString();
            }
        } catch (RuntimeException e) {
            return content;
        }
        return "";
    }

    /** JSON shape of model.Salon as the viewer (may be null) sees it. */
    static Map<String, Object> salonJson(ContentStore cs, Store users, ContentStore.Salon s, Store.User viewer) {
        Store.Label label = label(users, s.labelId);
        return map("id", s.id, "salon_id", s.id, "createrId", s.createrId, "title", s.title, "type", s.type,
                "label_id", s.labelId, "label", label == null ? "" : label.name, "img", s.img,
                "content", s.content, "rules", s.rules, "favCount", s.favs.size(),
                "involve_count", cs.takeParts(s.id, false).size() + cs.takeParts(s.id, true).size(),
                "is_focus", viewer != null && s.favs.contains(viewer.id) ? 1 : 0,
                "commodity", cs.commodities(0, s.id).isEmpty() ? 0 : 1, "createAt", s.createAt);
    }

    /** JSON shape of model.SalonCard for a salon (ama_type 0, a plain salon card). */
    static Map<String, Object> card(ContentStore cs, Store users, ContentStore.Salon s) {
        Store.UserInfoDetail creater = info(users, s.createrId);
        Store.Label label = label(users, s.labelId);
        List<ContentStore.Commodity> goods = cs.commodities(0, s.id);
        return map("ama_type", 0, "salonId", s.id, "salon_id", s.id, "id", s.id, "salon_title", s.title,
                "salon_creater_id", creater.id, "salon_creater_name", creater.name,
                "salon_creater_head_img", creater.head_img, "salon_label", label == null ? "" : label.name,
                "salon_label_id", s.labelId, "salon_bg_img", s.img, "pv_count", s.pv, "fav_count", s.favs.size(),
                "commodity", goods.isEmpty() ? "0" : "1", "usaStamp", s.createAt,
                "title", s.title, "good", ShopRoutes.goods(goods));
    }

    /** JSON shape of model.Post. */
    static Map<String, Object> postJson(ContentStore cs, Store users, ContentStore.Post p) {
        ContentStore.Salon s = cs.salon(p.salonId);
        Store.UserInfoDetail who = info(users, p.createrId);
        return map("id", p.id, "type", p.type, "reply_id", p.replyId, "content", p.content,
                "salon_id", s.id, "salon_title", s.title, "salon_img", s.img, "creater_id", who.id,
                "createrName", who.name, "createrHeadImg", who.head_img, "createAt", p.createAt,
                "comment_count", cs.comments(p.id).size(), "like_count", p.likes.size());
    }

    private static Map<String, Object> postList(ContentStore cs, Store users, Map<String, String> p,
                                                Store.User viewer, boolean folded) {
        ContentStore.Salon salon = salon(cs, p);
        int type = intParam(p, "type", 5);
        List<ContentStore.Post> list = new ArrayList<>();
        for (ContentStore.Post post : cs.takeParts(salon.id, folded)) {
            boolean answered = false;
            for (ContentStore.Post a : cs.answers(post.id)) answered |= a.createrId == salon.createrId;
            Store.User writer = users.user(post.createrId);
            boolean followed = viewer != null && writer != null && (users.relation(viewer, writer) & 1) != 0;
            if ((type != 3 || answered) && (type != 6 || followed)) list.add(0, post);
        }
        if (intParam(p, "sort", 1) == 0) {
            list.sort(Comparator.comparingInt((ContentStore.Post x) ->
                    -(cs.comments(x.id).size() + cs.answers(x.id).size())));
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (ContentStore.Post post : list) {
            Map<String, Object> json = postJson(cs, users, post);
            json.put("friend_type", info(users, viewer, post.createrId).friend_type);
            out.add(json);
        }
        return page(p, out, "post");
    }

    /** BaseSalonCard: {page: {current_page, total_page}, salon: [cards of this page]}. */
    static Object cardPage(Map<String, String> p, List<Map<String, Object>> cards) {
        Map<String, Object> page = page(p, cards, "salon");
        return map("salon", page.remove("salon"), "page", page);
    }

    /**
     * {listKey: the items of page "page" (1-based) of "size" (20 by default), current_page,
     * total_page, total_count}.
     */
    static Map<String, Object> page(Map<String, String> p, List<?> all, String listKey) {
        int size = Math.max(1, intParam(p, "size", intParam(p, "per_page", 20)));
        int page = Math.max(1, intParam(p, "page", 1));
        int from = Math.min(all.size(), (page - 1) * size);
        return map(listKey, new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))),
                "current_page", page, "total_page", Math.max(1, (all.size() + size - 1) / size),
                "total_count", all.size());
    }
}
