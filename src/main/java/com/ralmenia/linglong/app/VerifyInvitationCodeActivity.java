/*
 * Reads an invitation code, rejects an empty one locally and asks the server to check the rest.
 * When the server accepts it, the screen opens RegisterWelcomeActivity and closes itself.
 */
package com.ralmenia.linglong.app;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ralmenia.linglong.BaseActivity;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.UserApi;
import com.ralmenia.linglong.utils.ToastUtils;

/**
 * Screen for entering an invitation code; a code the server accepts opens the sign-up.
 */
public class VerifyInvitationCodeActivity extends BaseActivity implements View.OnClickListener {
    private EditText codeInput;

    @Override
    public int getLayoutId() {
        return R.layout.activity_verify_invitation_code;
    }

    @Override
    public void initViews() {
        setTitleText("输入邀请码");
        codeInput = (EditText) findViewById(R.id.et_code);
        findViewById(R.id.btn_verify).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so a code of only spaces counts as empty and never reaches the server.
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show("请输入邀请码");
            return;
        }
        UserApi.checkInvitationCode(code, new IResponseCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                startActivity(new Intent(VerifyInvitationCodeActivity.this, RegisterWelcomeActivity.class));
                // Finishing means going back from the sign-up does not return to the code screen.
                finish();
            }

            @Override
            public void onError(String message, int code) {
                // The server's message is shown, and the entered code stays in the field for
                // correction.
                ToastUtils.show(message);
            }
        });
    }
}
