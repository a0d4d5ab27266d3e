package com.ralmenia.linglong.app;

import android.view.View;
import android.widget.EditText;

import com.ralmenia.linglong.BaseActivity;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.UserApi;
import com.ralmenia.linglong.utils.CommonUtils;
import com.ralmenia.linglong.utils.ToastUtils;

/**
 * Screen for asking for an invitation code, which sign-up needs when the server says so; the code
 * is sent to the phone given. "I have an invitation code" goes on to VerifyInvitationCodeActivity.
 */
public class ApplyInvitationCodeActivity extends BaseActivity {
    View applyButton;
    private EditText phoneInput;

    @Override
    public int getLayoutId() {
        return R.layout.activity_apply_invitation_code;
    }

    @Override
    public void initViews() {
        setTitleText("申请邀请码");
        setRightText("提交");
        setRightClickListener(new ApplyInvitationCodeActivity$1(this));
        phoneInput = (EditText) findViewById(R.id.et_phone);
        applyButton = findViewById(R.id.btn_apply);
        applyButton.setOnClickListener(new ApplyListener());
        findViewById(R.id.tv_have_code).setOnClickListener(new ApplyInvitationCodeActivity$2(this));
    }

    private class ApplyListener implements View.OnClickListener, IResponseCallback<Object> {
        @Override
        public void onClick(View v) {
            String phone = phoneInput.getText().toString().trim();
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
}
