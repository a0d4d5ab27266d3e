/*
 * Checks the phone number typed in and, when it looks like a mobile number, posts it through
 * UserApi.applyInvitationCode, then shows a toast with either a confirmation or the error message
 * passed back. The title bar's submit text and the apply button go the same way, because
 * SubmitClick only clicks the button. The "have a code" link logs the tap to two analytics
 * services, opens the verify screen and closes this one.
 */
package com.ralmenia.linglong.app;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.BaseActivity;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.EventLogger;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.UserApi;
import com.ralmenia.linglong.utils.CommonUtils;
import com.ralmenia.linglong.utils.PrefsUtils;
import com.ralmenia.linglong.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Screen for asking for an invitation code, which sign-up needs when the server says so; the code
 * is sent to the phone given. "I have an invitation code" goes on to VerifyInvitationCodeActivity.
 */
public class ApplyInvitationCodeActivity extends BaseActivity {
    /**
     * Kept as a field so that SubmitClick can click it programmatically.
     */
    private View applyButton;
    private EditText phoneInput;

    @Override
    public int getLayoutId() {
        return R.layout.activity_apply_invitation_code;
    }

    @Override
    public void initViews() {
        setTitleText("申请邀请码");
        setRightText("提交");
        setRightClickListener(new SubmitClick());
        phoneInput = (EditText) findViewById(R.id.et_phone);
        applyButton = findViewById(R.id.btn_apply);
        applyButton.setOnClickListener(new ApplyListener());
        findViewById(R.id.tv_have_code).setOnClickListener(new HaveCodeClick());
    }

    /**
     * One object is both the click listener and the request callback, so the answer to each tap
     * comes back to the same instance that sent it.
     */
    private class ApplyListener implements View.OnClickListener, IResponseCallback<Object> {
        @Override
        public void onClick(View v) {
            String phone = phoneInput.getText().toString().trim();
            // The input is trimmed before it is checked, so spaces around the number do not fail
            // the check; an invalid number sends no request.
            if (!CommonUtils.isValidMobileNumber(phone)) {
                ToastUtils.show("请输入正确的手机号");
                return;
            }
            UserApi.applyInvitationCode(phone, this);
        }

        @Override
        public void onSuccess(Object result) {
            ToastUtils.show("申请已提交，邀请码将以短信发送给你");
        }

        @Override
        public void onError(String message, int code) {
            ToastUtils.show(message);
        }
    }

    /** The title bar's "提交". */
    private class SubmitClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSEventTrace.onClickEvent(v);
            // performClick runs ApplyListener.onClick, so the phone check and the request are the
            // same as for a tap on the button.
            applyButton.performClick();
        }
    }

    /** "I have an invitation code". */
    private class HaveCodeClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSEventTrace.onClickEvent(v);
            // The uuid comes from preferences, and an empty string is used if none was saved.
            EventLogger.logEvent(PrefsUtils.getString(LinglongApplication.getInstance(), "uuid", ""), "LSInviteCodeViewController", "IhaveInvitationCodeEvent", "", "0");
            Intent intent = new Intent();
            intent.setClass(ApplyInvitationCodeActivity.this, VerifyInvitationCodeActivity.class);
            startActivity(intent);
            MobclickAgent.onEvent(ApplyInvitationCodeActivity.this, "IhaveInvitationCodeEvent");
            // Finishing here means that back from the verify screen does not return to this
            // screen.
            finish();
        }
    }
}
