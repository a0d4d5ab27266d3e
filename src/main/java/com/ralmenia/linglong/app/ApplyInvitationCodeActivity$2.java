package com.ralmenia.linglong.app;

import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.api.EventLogger;
import com.ralmenia.linglong.utils.PrefsUtils;
import com.umeng.analytics.MobclickAgent;

class ApplyInvitationCodeActivity$2 implements View.OnClickListener {
    final ApplyInvitationCodeActivity this$0;

    ApplyInvitationCodeActivity$2(ApplyInvitationCodeActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // Logs with the stored uuid, or an empty one if none is saved.
        EventLogger.logEvent(PrefsUtils.getString(LinglongApplication.getInstance(), "uuid", ""), "LSInviteCodeViewController", "IhaveInvitationCodeEvent", "", "0");
        Intent intent = new Intent();
        intent.setClass(this.this$0, VerifyInvitationCodeActivity.class);
        this.this$0.startActivity(intent);
        MobclickAgent.onEvent(this.this$0, "IhaveInvitationCodeEvent");
        // Finished after starting the verify screen, so going back from there skips this one.
        this.this$0.finish();
    }
}
