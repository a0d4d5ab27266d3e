package com.ralmenia.linglong.app;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.api.EventLogger;
import com.ralmenia.linglong.utils.PrefsUtils;

class CommentListActivity$2 implements View.OnClickListener {

    final CommentListActivity activity;
    CommentListActivity$2(CommentListActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        EventLogger.logEvent(PrefsUtils.getString(LinglongApplication.getContext(), "duiuuid", ""),"LSCommentListVC","WriteComment",String.valueOf(v.getId()),"0");
        activity.openWriteComment();
    }
}
