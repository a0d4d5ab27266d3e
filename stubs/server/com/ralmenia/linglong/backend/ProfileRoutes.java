// Backend stand-in: a small in-memory server that answers the app's form posts; the real backend can't be had.
package com.ralmenia.linglong.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.ralmenia.linglong.backend.BackendServer.intParam;
import static com.ralmenia.linglong.backend.SalonRoutes.card;
import static com.ralmenia.linglong.backend.SalonRoutes.info;
import static com.ralmenia.linglong.backend.SalonRoutes.route;
import static com.ralmenia.linglong.backend.SalonRoutes.text;

/**
 * Profile routes: a user's salon lists as SalonCard pages, and the counts the profile shows with
 * them (see {@link #counts}).
 */
final class ProfileRoutes {
    private ProfileRoutes() {}

    static void register(BackendServer s) {
        Store users = s.store();
        ContentStore cs = s.content();

        // type 1 the salons the user opened, 2 those they favourited, 3 their take-parts (the
        // salons they took part in), 4 their take-parts in official activities; newest first.
        route(s, "salon/getPersonalSalonList", p -> {
            int userId = intParam(p, "userId", -1);
            if (users.user(userId) == null) throw new ApiError(ApiError.NO_SUCH_USER, "用户不存在");
            return SalonRoutes.cardPage(p, cards(cs, users, userId, intParam(p, "type", 3)));
        });
    }

    static List<Map<String, Object>> cards(ContentStore cs, Store users, int userId, int type) {
        List<Map<String, Object>> cards = new ArrayList<>();
        synchronized (cs) {
            if (type == 1 || type == 2) {
                for (ContentStore.Salon salon : cs.salons(0)) {
                    if (type == 1 ? salon.createrId == userId : salon.favs.contains(userId)) {
                        Map<String, Object> card = card(cs, users, salon);
                        card.put("type", 6);
                        card.put("remind", "发起了沙龙");
                        cards.add(card);
                    }
                }
                return cards;
            }
            if (type != 3 && type != 4) throw new ApiError(ApiError.BAD_PARAM, "不支持的类型");
            List<Integer> activities = new ArrayList<>();
            for (ContentStore.OfficialActivity a : cs.activities) activities.add(a.salonId);
            for (ContentStore.Post post : cs.postsBy(userId)) {
                if (type == 4 && !activities.contains(post.salonId)) continue;
                Map<String, Object> card = card(cs, users, cs.salon(post.salonId));
                Store.UserInfoDetail who = info(users, post.createrId);
                card.put("type", type == 3 ? 5 : 105);
                card.put("remind", type == 3 ? "参与了沙龙" : "参与了活动");
                card.put("usaStamp", post.createAt);
                card.put("post_id", post.id);
                card.put("post_content", text(post.content));
                card.put("post_creater_id", who.id);
                card.put("post_creater_name", who.name);
                card.put("post_creater_head_img", who.head_img);
                cards.add(card);
            }
        }
        return cards;
    }

    /**
     * The profile counts of d's user: the lengths of the four lists above (the profile's tabs), the
     * favourites their salons received and their heat (the salons' heat summed, ContentStore.heat).
     */
    static void counts(ContentStore cs, Store users, Store.UserInfoDetail d) {
        synchronized (cs) {
            d.pub_salon_num = cards(cs, users, d.id, 1).size();
            d.fav_salon_num = cards(cs, users, d.id, 2).size();
            d.inv_salon_num = cards(cs, users, d.id, 3).size();
            d.post_activity_num = cards(cs, users, d.id, 4).size();
            d.fav_count = 0;
            for (ContentStore.Salon salon : cs.salons(0)) {
                if (salon.createrId == d.id) d.fav_count += salon.favs.size();
            }
            d.hot_count = heat(cs, d.id);
        }
    }

    /** A user's heat: the heat of the salons they opened, summed (ContentStore.heat). */
    static int heat(ContentStore cs, int userId) {
        synchronized (cs) {
            int heat = 0;
            for (ContentStore.Salon salon : cs.salons(0)) {
                if (salon.createrId == userId) heat += cs.heat(salon);
            }
            return heat;
        }
    }
}
