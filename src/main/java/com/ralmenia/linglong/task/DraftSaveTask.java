package com.ralmenia.linglong.task;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.api.DraftCountLoader;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.SalonDraftApi;
import com.ralmenia.linglong.dao.LocalSalonDraft;
import com.ralmenia.linglong.dao.LocalSalonDraftDao;
import com.ralmenia.linglong.model.ServerDate;
import com.ralmenia.linglong.service.LinglongService;

import java.util.Map;

/**
 * Saves a local salon draft, stamped with the server's time (the device's when the server does not
 * answer), and, if asked, has LinglongService upload the local drafts as server drafts.
 */
public class DraftSaveTask implements Runnable {
    private final Activity activity;
    private final boolean upload;
    private final LocalSalonDraft draft;

    public DraftSaveTask(Activity activity, boolean upload, LocalSalonDraft draft) {
        this.activity = activity;
        this.upload = upload;
        this.draft = draft;
    }

    @Override
    public void run() {
        if (draft == null) {
            return;
        }
        DraftCountLoader.getServerTime(new IResponseCallback<ServerDate>() {
            @Override
            public void onSuccess(ServerDate date) {
                save(date != null && date.systime != null ? date.systime : System.currentTimeMillis());
            }

            @Override
            public void onError(String message, int code) {
                save(System.currentTimeMillis());
            }
        });
    }

    private void save(long time) {
        draft.setUpdateTime(time);
        draft.setId(LinglongApplication.getInstance().getDaoSession().getLocalSalonDraftDao().insertOrUpdate(draft));
        if (upload) {
            Intent intent = new Intent(activity.getApplicationContext(), LinglongService.class);
            intent.setAction("ACTION_UPLOAD_SALON_DRAFT");
            activity.getApplicationContext().startService(intent);
        }
    }

    /**
     * Uploads every local draft as a server draft (LinglongService's ACTION_UPLOAD_SALON_DRAFT). An
     * uploaded draft leaves the device and the draft count is told to refresh; one that fails stays
     * for the next upload.
     */
    public static void uploadLocalDrafts() {
        final LinglongApplication app = LinglongApplication.getInstance();
        final LocalSalonDraftDao dao = app.getDaoSession().getLocalSalonDraftDao();
        for (final LocalSalonDraft draft : dao.loadAll()) {
            SalonDraftApi.save(draft, new IResponseCallback<Map>() {
                @Override
                public void onSuccess(Map result) {
                    dao.delete(draft);
                    LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ACTION_UPDATE_DRAFT_COUNT"));
                }

                @Override
                public void onError(String message, int code) {
                }
            });
        }
    }
}
