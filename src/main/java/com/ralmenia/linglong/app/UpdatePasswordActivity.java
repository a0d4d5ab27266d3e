/*
 * Resets a forgotten password in two steps on one screen. FindPasswordFragment fills the frame
 * first and, through switchFragment("setPassword"), hands over to the panel of two password
 * fields. onClick then checks those fields and sends the fragment's account and verifyCode fields
 * with the new password.
 */
package com.ralmenia.linglong.app;

import android.view.View;
import android.widget.EditText;

import com.ralmenia.linglong.BaseActivity;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.UserApi;
import com.ralmenia.linglong.fragment.FindPasswordFragment;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.ToastUtils;

/**
 * Screen for resetting a forgotten password: FindPasswordFragment first (phone and SMS code, or
 * e-mail), then the new password step, which sends the phone and code it left with the password.
 */
public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener {
    private FindPasswordFragment findPasswordFragment;
    private EditText newPwdInput;
    private EditText repeatPwdInput;

    @Override
    public int getLayoutId() {
        return R.layout.activity_update_password;
    }

    @Override
    public void initViews() {
        setTitleText("找回密码");
        newPwdInput = (EditText) findViewById(R.id.et_new_pwd);
        repeatPwdInput = (EditText) findViewById(R.id.et_repeat_pwd);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findPasswordFragment = new FindPasswordFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, findPasswordFragment).commit();
    }

    /** Shows the step of the given name ("setPassword": the new password). */
    public void switchFragment(String name) {
        // Any other name is ignored and the fragment stays shown.
        if ("setPassword".equals(name)) {
            setTitleText("设置新密码");
            // Hiding the frame instead of removing the fragment keeps its account and verifyCode
            // fields readable in onClick.
            findViewById(R.id.fl_container).setVisibility(View.GONE);
            findViewById(R.id.ll_set_password).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        String password = newPwdInput.getText().toString();
        // E.g. "abc12" (5 characters) is refused, while "abc123" goes on to the repeat check.
        if (password.length() < 6) {
            ToastUtils.show("密码应该不少于6位");
        } else if (!password.equals(repeatPwdInput.getText().toString())) {
            ToastUtils.show("新密码输入不一致");
        } else {
            // The password goes through AppUtils.encryptPassword before it is sent.
            UserApi.resetPassword(findPasswordFragment.account, findPasswordFragment.verifyCode,
                    AppUtils.encryptPassword(password), new IResponseCallback<Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            ToastUtils.show("密码已重置，请登录");
                            // Closes only on success; on error the screen stays so the user can
                            // try again.
                            finish();
                        }

                        @Override
                        public void onError(String message, int code) {
                            ToastUtils.show(message);
                        }
                    });
        }
    }
}
