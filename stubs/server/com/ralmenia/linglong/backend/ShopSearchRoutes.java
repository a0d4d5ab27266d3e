// Backend stand-in: a small in-memory server that answers the app's form posts; the real backend can't be had.
package com.ralmenia.linglong.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.ralmenia.linglong.backend.BackendServer.map;
import static com.ralmenia.linglong.backend.BackendServer.need;
import static com.ralmenia.linglong.backend.SalonRoutes.page;
import static com.ralmenia.linglong.backend.SalonRoutes.route;

/**
 * Search and shop-page routes: salons and take-parts whose text holds the keyword (the matched
 * words marked with tag elements, as model.SearchInfo shows them), the earlier recommended
 * salons with their goods, and the shop search.
 */
final class ShopSearchRoutes {
    private ShopSearchRoutes() {}

    static void register(BackendServer s) {
        Store users = s.store();
        ContentStore cs = s.content();

        // Salons (result_type 1) by title or text, then take-parts (result_type 2) by text; newest first.
        route(s, "search/searchSalons", p -> {
            String keyword = need(p, "keyword");
            List<Map<String, Object>> found = new ArrayList<>();
            for (ContentStore.Salon salon : cs.salons(0)) {
                String text = SalonRoutes.text(salon.content);
                if (has(salon.title, keyword) || has(text, keyword)) {
                    Store.Label label = SalonRoutes.label(users, salon.labelId);
                    found.add(map("result_type", 1, "id", salon.id, "salon_id", salon.id,
                            "title", mark(salon.title, keyword), "content", has(text, keyword) ? mark(text, keyword) : "",
                            "label", label == null ? "" : label.name, "favCount", salon.favs.size(),
                            "involve_count", cs.takeParts(salon.id, false).size() + cs.takeParts(salon.id, true).size()));
                }
            }
            for (ContentStore.Salon salon : cs.salons(0)) {
                for (ContentStore.Post post : cs.takeParts(salon.id, false)) {
                    String text = SalonRoutes.text(post.content);
                    if (has(text, keyword)) {
                        found.add(map("result_type", 2, "id", post.id, "salon_id", salon.id,
                                "salon_title", salon.title, "content", mark(text, keyword),
                                "commentCount", cs.comments(post.id).size()));
                    }
                }
            }
            return page(p, found, "results");
        });

        // Earlier recommended salons: each salon that sells goods, with them, newest first (shop feed type 2).
        route(s, "commodity/getPrevious", p -> {
            Store.User viewer = s.optionalUser(p);
            List<Map<String, Object>> items = new ArrayList<>();
            for (ContentStore.Salon salon : cs.salons(0)) {
                List<ContentStore.Commodity> goods = cs.commodities(0, salon.id);
                if (!goods.isEmpty()) {
                    items.add(map("type", 2, "firstData", items.isEmpty(), "commodityAndSalon",
                            map("ecommerce", SalonRoutes.salonJson(cs, users, salon, viewer), "commodity", ShopRoutes.goods(goods))));
                }
            }
            return goodsPage(p, items);
        });

        // Goods whose title holds the keyword, in the order they were added.
        route(s, "commodity/search", p -> {
            String keyword = need(p, "keyword");
            List<ContentStore.Commodity> found = new ArrayList<>();
            for (ContentStore.Commodity c : cs.commodities(0, 0)) if (has(c.title, keyword)) found.add(c);
            return goodsPage(p, ShopRoutes.goods(found));
        });
    }

    /** A page of the shop feed: {current_page, total_page, good: {list}}. */
    static Map<String, Object> goodsPage(Map<String, String> p, List<?> items) {
        Map<String, Object> page = page(p, items, "list");
        page.put("good", map("list", page.remove("list")));
        return page;
    }

    private static boolean has(String text, String keyword) {
        return text != null && text.toLowerCase().contains(keyword.toLowerCase());
    }

    /** The text with each match of keyword (any case) inside tag elements. */
    private static String mark(String text, String keyword) {
        Matcher m = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE).matcher(text);
        return m.replaceAll(r -> "<tag>" + Matcher.quoteReplacement(r.group()) + "</tag>");
    }
}
