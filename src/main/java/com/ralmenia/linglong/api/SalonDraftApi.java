package com.ralmenia.linglong.api;

import com.ralmenia.linglong.dao.LocalSalonDraft;
import com.ralmenia.linglong.model.SalonDraft;
import com.ralmenia.linglong.model.ServerDate;

import java.util.HashMap;
import java.util.Map;

/**
 * Salon drafts kept on the server, and the server's clock that drafts and countdowns go by.
 */
public class SalonDraftApi extends Api {

    public static void delete(String draftId, IResponseCallback<Object> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("draftId", draftId);
        post("draft/delete", params, Object.class, callback);
    }

    /** Stores a local draft as a server draft (a new one, or the one it continues); the answer names its "draftId". */
    public static void save(LocalSalonDraft draft, IResponseCallback<Map> callback) {
        HashMap<String, String> params = getParamsMap();
        if (draft.getDraftId() != null && draft.getDraftId() > 0) {
            params.put("draftId", String.valueOf(draft.getDraftId()));
        }
        params.put("title", draft.getTitle());
        params.put("content", draft.getContent());
        params.put("img", draft.getImg());
        params.put("label_id", draft.getLabelId() == null ? null : String.valueOf(draft.getLabelId()));
        params.put("type", draft.getType() == null ? null : String.valueOf(draft.getType()));
        params.put("rules", draft.getRulesJson());
        post("draft/save", params, Map.class, callback);
    }

    /** My server drafts, newest first, a page at a time. */
    public static void getDraftList(String page, IResponseCallback<SalonDraft.Drafts> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("page", page);
        post("draft/list", params, SalonDraft.Drafts.class, callback);
    }

    /** The server's time (systime, ms). */
    public static void getServerDate(IResponseCallback<ServerDate> callback) {
        post("util/getServerTime", getParamsMap(), ServerDate.class, callback);
    }
}
