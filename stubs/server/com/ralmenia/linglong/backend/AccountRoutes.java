// Backend stand-in: a small in-memory server that answers the app's form posts; the real backend can't be had.
package com.ralmenia.linglong.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.ralmenia.linglong.backend.BackendServer.map;
import static com.ralmenia.linglong.backend.BackendServer.need;
import static com.ralmenia.linglong.backend.BackendServer.opt;

/** Account routes: accounts and tokens, labels, start-up calls (settings, statistics). */
final class AccountRoutes {
    private AccountRoutes() {}

    static void register(BackendServer s) {
        Store store = s.store();

        // Sign-up with the SMS code last sent to the phone.
        s.route("user/register", p -> {
            String phone = UserRoutes.phone(p);
            String password = need(p, "password");
            if (!store.useCode(phone, need(p, "code"))) throw new ApiError(ApiError.BAD_PARAM, "验证码错误");
            Store.User u = store.register(phone, password, opt(p, "nickname", opt(p, "name", null)));
            return account(u);
        });

        // Forgotten password: the code user/findPassword sent, then the new password.
        s.route("user/resetPassword", p -> {
            String phone = UserRoutes.phone(p);
            String password = need(p, "password");
            Store.User u = store.findByPhone(phone);
            if (u == null) throw new ApiError(ApiError.NO_SUCH_USER, "用户不存在");
            if (!store.useCode(phone, need(p, "code"))) throw new ApiError(ApiError.BAD_PARAM, "验证码错误");
            synchronized (store) {
                u.password = password;
            }
            return null;
        });

        s.route("user/updateInfo", p -> {
            Store.User u = s.requireUser(p);
            synchronized (store) {
                String name = opt(p, "name", u.info.name).trim();
                if (name.isEmpty()) throw new ApiError(ApiError.BAD_PARAM, "昵称不能为空");
                u.info.name = name;
                u.info.description = opt(p, "description", u.info.description);
            }
            return store.infoFor(u, u);
        });

        s.route("user/applyInvitationCode", p -> {
            store.issueInvitationCode(UserRoutes.phone(p));
            return null;
        });

        s.route("user/checkInvitationCode", p -> {
            if (!store.useInvitationCode(need(p, "code"))) throw new ApiError(ApiError.BAD_PARAM, "邀请码无效");
            return null;
        });

        s.route("user/login", p -> {
            String who = need(p, "phone", "account");
            String password = need(p, "password");
            Store.User u = store.findByPhone(who);
            if (u == null) throw new ApiError(ApiError.NO_SUCH_USER, "用户不存在");
            if (!u.password.equals(password)) throw new ApiError(ApiError.WRONG_PASSWORD, "密码错误");
            store.issueToken(u);
            return account(u);
        });

        s.route("user/logout", p -> {
            store.revokeToken(s.requireUser(p));
            return "";
        });

        s.route("user/getMyInfo", p -> {
            Store.User u = s.requireUser(p);
            return userInfo(s, u, u);
        });

        s.route("user/getUserInfo", p -> {
            int id = BackendServer.intParam(p, p.containsKey("userId") ? "userId" : "id", -1);
            if (id < 0) need(p, "id", "userId");
            Store.User u = store.user(id);
            if (u == null) throw new ApiError(ApiError.NO_SUCH_USER, "用户不存在");
            return userInfo(s, s.optionalUser(p), u);
        });

        s.route("user/getUuid", p -> {
            String uuid = opt(p, "uuid", null);
            if (uuid == null) {
                Store.User u = s.optionalUser(p);
                uuid = u != null ? u.uuid : Store.newId();
            }
            return map("uuid", uuid);
        });

        s.route("statistic/add", p -> {
            store.recordEvent(new LinkedHashMap<>(p));
            return null;
        });

        s.route("util/setting", p -> map("invitationCode", store.invitationRequired ? 1 : 0));

        // Label list: Label.BaseLabels reads "tags".
        s.route("salon/getSalonLabels", p -> map("tags", store.labels()));
    }

    /** JSON shape of the app's model.Account. */
    static Map<String, Object> account(Store.User u) {
        return map("token", u.token, "userid", u.id, "uuid", u.uuid, "openid", u.openid, "info", u.info);
    }

    /**
     * JSON shape of the app's model.UserInfo: {userInfo, follow, followed, medals, relation}, the
     * relation being the viewer's (null: nobody signed in) to u, with the counts of the profile.
     */
    static Map<String, Object> userInfo(BackendServer s, Store.User viewer, Store.User u) {
        Store store = s.store();
        synchronized (s.content()) {    // the content store first, as the salon routes take them
            synchronized (store) {
                Store.UserInfoDetail info = store.infoFor(viewer, u);
                ProfileRoutes.counts(s.content(), store, info);
                return map("userInfo", info, "follow", u.following.size(),
                        "followed", store.relations(u, 2).size(), "medals", new ArrayList<>(u.medals),
                        "relation", store.relation(viewer, u));
            }
        }
    }
}
