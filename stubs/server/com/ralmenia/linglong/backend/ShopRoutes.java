// Backend stand-in: a small in-memory server that answers the app's form posts; the real backend can't be had.
package com.ralmenia.linglong.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import static com.ralmenia.linglong.backend.BackendServer.intParam;
import static com.ralmenia.linglong.backend.BackendServer.map;
import static com.ralmenia.linglong.backend.SalonRoutes.card;
import static com.ralmenia.linglong.backend.SalonRoutes.id;
import static com.ralmenia.linglong.backend.SalonRoutes.page;
import static com.ralmenia.linglong.backend.SalonRoutes.route;

/**
 * Shop and discovery routes: the shop tab (goods, tags, presales with a reminder kept per user,
 * daily specials), a salon's goods, banners, official activities, special topics, and the plain
 * pages (/page/...) that the goods, labels, specials and banners link to. Answer shapes follow
 * the app's models (CommodityHeaderInfo, TagAndBuyResponse, CommodityTag, BaseCommodityInfo,
 * Result, Banner.Banners, Activity.Activities, Special).
 */
final class ShopRoutes {
    private ShopRoutes() {}

    static void register(BackendServer s) {
        Store users = s.store();
        ContentStore cs = s.content();

        route(s, "commodity/getBySalon", p -> page(p, goods(cs.commodities(0, SalonRoutes.salon(cs, p).id)), "commodity"));

        // Recommended: the salons that sell goods, with their goods; presales not yet started.
        route(s, "commodity/getHeader", p -> {
            Store.User viewer = s.optionalUser(p);
            List<Map<String, Object>> recommend = new ArrayList<>();
            for (ContentStore.Salon salon : cs.salons(0)) {
                List<ContentStore.Commodity> goods = cs.commodities(0, salon.id);
                if (!goods.isEmpty()) {
                    recommend.add(map("ecommerce", SalonRoutes.salonJson(cs, users, salon, viewer),
                            "commodity", goods(goods)));
                }
            }
            List<Map<String, Object>> advances = new ArrayList<>();
            for (ContentStore.Advance a : cs.advances) {
                long left = (a.startAt - System.currentTimeMillis()) / 1000;
                if (left > 0) {
                    advances.add(map("id", a.id, "img", a.img, "title", a.title, "remark", a.remark,
                            "salon_id", a.salonId, "advance_time", (int) left,
                            "notice", viewer != null && a.reminded.contains(viewer.id) ? 1 : 0));
                }
            }
            return map("recommend", recommend, "advances", advances);
        });

        // Labels: one row per tag with its goods; specials still on.
        route(s, "commodity/getTagAndBuy", p -> {
            List<Map<String, Object>> labels = new ArrayList<>();
            for (ContentStore.Tag t : cs.tags) {
                List<ContentStore.Commodity> goods = cs.commodities(t.tagid, 0);
                if (!goods.isEmpty()) {
                    labels.add(map("name", t.tagname, "url", s.pageUrl() + "label/" + t.tagid, "goods", goods(goods)));
                }
            }
            List<ContentStore.DailySpecial> on = new ArrayList<>();
            for (ContentStore.DailySpecial d : cs.dailySpecials) {
                if (d.stopTime > System.currentTimeMillis()) on.add(d);
            }
            return map("label", labels, "special", on);
        });

        route(s, "commodity/getTags", p -> map("tag", map("list", cs.tags)));

        // Goods of tagId: {current_page, total_page, good: {list}}; all goods (tagId 0) start with
        // the category grid, a card of the tags (tagInfos).
        route(s, "commodity/getByTag", p -> {
            int tagId = intParam(p, "tagId", 0);
            List<Map<String, Object>> items = new ArrayList<>();
            if (tagId == 0) items.add(map("tagInfos", cs.tags));
            items.addAll(goods(cs.commodities(tagId, 0)));
            return ShopSearchRoutes.goodsPage(p, items);
        });

        // notice is the state the user saw: 0 turns the reminder on, anything else off.
        route(s, "commodity/setAdvanceNotice", p -> {
            Store.User u = s.requireUser(p);
            ContentStore.Advance a = cs.advance(id(p, "id"));
            if (a == null) throw new ApiError(ApiError.NOT_FOUND, "预售不存在");
            boolean on = intParam(p, "notice", 0) == 0;
            if (on) a.reminded.add(u.id); else a.reminded.remove(u.id);
            return map("notice", on ? 1 : 0);
        });

        route(s, "salon/getBanner", p -> map("banners", cs.banners));

        route(s, "salon/getOfficialActivities", p -> {
            List<ContentStore.OfficialActivity> live = new ArrayList<>();
            for (ContentStore.OfficialActivity a : cs.activities) if (cs.salon(a.salonId) != null) live.add(a);
            return map("activities", live);
        });

        route(s, "special/get", p -> {
            ContentStore.Topic t = cs.topic(id(p, "id"));
            if (t == null) throw new ApiError(ApiError.NOT_FOUND, "专题不存在");
            List<Map<String, Object>> salons = new ArrayList<>();
            for (int salonId : t.salonIds) {
                if (cs.salon(salonId) != null) salons.add(card(cs, users, cs.salon(salonId)));
            }
            return map("special", topic(cs, t), "salon", salons);
        });
        route(s, "special/getByLabel", p -> map("specials", topics(cs, p)));
        route(s, "special/getByMPage", p -> page(p, topics(cs, p), "specials"));

        // The web addresses the shop hands out: plain pages that name the good, label, daily special or banner.
        s.page("goods", id -> name(cs, cs.commodities, c -> c.id == id, c -> c.title));
        s.page("label", id -> name(cs, cs.tags, t -> t.tagid == id, t -> t.tagname));
        s.page("special", id -> name(cs, cs.dailySpecials, d -> d.id == id, d -> d.title));
        s.page("banner", id -> name(cs, cs.banners, b -> b.id == id, b -> b.title));
    }

    /** The name of the first item that matches, read while holding the content store; null if none. */
    private static <T> String name(ContentStore cs, List<T> items, Predicate<T> match, Function<T, String> name) {
        synchronized (cs) {
            for (T item : items) if (match.test(item)) return name.apply(item);
        }
        return null;
    }

    /** JSON shape of model.Commodity (also read as CommodityNormal in the goods list). */
    static List<Map<String, Object>> goods(List<ContentStore.Commodity> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (ContentStore.Commodity c : list) {
            out.add(map("id", c.id, "title", c.title, "img", c.img, "yzimg", c.img, "price", String.format("%.2f", c.price),
                    "url", c.url, "tagid", c.tagId, "salon_id", c.salonId));
        }
        return out;
    }

    /** JSON shape of model.Special. */
    private static Map<String, Object> topic(ContentStore cs, ContentStore.Topic t) {
        int n = 0;
        for (int salonId : t.salonIds) if (cs.salon(salonId) != null) n++;
        return map("id", t.id, "title", t.title, "img", t.img, "label_id", t.labelId, "saloncount", n);
    }

    /** Special topics of the label parameter (none = all), newest first. */
    private static List<Map<String, Object>> topics(ContentStore cs, Map<String, String> p) {
        int label = intParam(p, "label", 0);
        List<Map<String, Object>> out = new ArrayList<>();
        for (ContentStore.Topic t : cs.topics) if (label == 0 || t.labelId == label) out.add(0, topic(cs, t));
        return out;
    }
}
