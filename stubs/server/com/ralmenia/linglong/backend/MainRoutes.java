// Backend stand-in: a small in-memory server that answers the app's form posts; the real backend can't be had.
package com.ralmenia.linglong.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.ralmenia.linglong.backend.BackendServer.map;
import static com.ralmenia.linglong.backend.BackendServer.opt;

/**
 * Routes of the main screen: the version check against the newest release in the store, and the
 * following feed (what the people I follow opened and took part in).
 */
final class MainRoutes {
    private MainRoutes() {}

    static void register(BackendServer s) {
        Store users = s.store();
        ContentStore cs = s.content();

        // VersionUpInfo: status 0 up to date, 1 a newer release, 2 below the oldest supported one.
        s.route("actauth/version", p -> {
            Store.Release r = users.release();
            String version = opt(p, "version", "0");
            int status = compare(version, r.minVersion) < 0 ? 2 : compare(version, r.version) < 0 ? 1 : 0;
            return map("status", status, "upinfo", status == 0 ? "" : r.upinfo, "appurl", status == 0 ? "" : r.appurl);
        });

        // BaseSalonCard of SalonFeedAdapter cards, newest first: type 6 a salon a followed user
        // opened, type 5 a take-part of one.
        SalonRoutes.route(s, "salon/getFollowingList", p -> {
            Store.User me = s.requireUser(p);
            List<Integer> following;
            synchronized (users) {
                following = new ArrayList<>(me.following);
            }
            List<Map<String, Object>> cards = new ArrayList<>();
            for (int id : following) cards.addAll(ProfileRoutes.cards(cs, users, id, 1));
            for (int id : following) cards.addAll(ProfileRoutes.cards(cs, users, id, 3));
            cards.sort((a, b) -> Long.compare((Long) b.get("usaStamp"), (Long) a.get("usaStamp")));
            return SalonRoutes.cardPage(p, cards);
        });
    }

    /** Compares dotted version names number by number ("1.10" after "1.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? num(x[i]) : 0, v = i < y.length ? num(y[i]) : 0;
            if (u != v) return Integer.compare(u, v);
        }
        return 0;
    }

    private static int num(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
