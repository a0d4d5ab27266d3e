// SKELETON: filled by issue 8
package com.ralmenia.linglong.task;

import android.app.Activity;

import com.ralmenia.linglong.dao.LocalSalonDraft;

/**
 * Saves a local salon draft and, if asked, uploads it as a server draft.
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
    }
}
