// Backend stand-in: a small in-memory server that answers the app's form posts; the real backend can't be had.
package com.ralmenia.linglong.backend;

import java.util.Base64;
import java.util.List;

import static com.ralmenia.linglong.backend.BackendServer.map;
import static com.ralmenia.linglong.backend.BackendServer.need;
import static com.ralmenia.linglong.backend.BackendServer.opt;

/**
 * Upload routes (a token, then the upload itself: the bytes are kept and served under
 * /img/<key>) and the grass page's salon pictures.
 */
final class MediaRoutes {
    private MediaRoutes() {}

    static void register(BackendServer s) {
        Store store = s.store();

        s.route("upload/getToken", p -> {
            s.requireUser(p);
            return map("token", store.issueUploadToken());
        });

        // token, key (optional: a new one is made), file (the bytes in Base64).
        s.route("upload/put", p -> {
            byte[] bytes;
            try {
                bytes = Base64.getDecoder().decode(need(p, "file"));
            } catch (IllegalArgumentException e) {
                throw new ApiError(ApiError.BAD_PARAM, "文件内容无效");
            }
            return map("key", store.putUpload(need(p, "token"), opt(p, "key", null), bytes));
        });

        s.route("salon/getGrass", p -> {
            List<Store.Grass> all = store.grass();
            int page = UserRoutes.page(p), size = UserRoutes.size(p);
            return map("page", map("current_page", page, "total_page", UserRoutes.pages(all.size(), size)),
                    "grass", UserRoutes.slice(all, page, size));
        });
    }
}
