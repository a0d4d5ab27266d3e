/*
 * Runs the sign-up form. sendCode checks the phone, asks for an SMS code and, on success, starts a
 * once-a-second countdown on the fragment's handler that keeps the send button disabled; the
 * countDown field is shared by that callback and CountDownTask. register checks the inputs in
 * order and sends them with the password encrypted. On success it records the account, opens the
 * interest picker and fetches hot users, and that answer decides which step replaces this page.
 */
package com.ralmenia.linglong.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.UserApi;
import com.ralmenia.linglong.app.AttentionAreaActivity;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.BaseResponse;
import com.ralmenia.linglong.model.HotUser;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.CommonUtils;
import com.ralmenia.linglong.utils.ToastUtils;

/**
 * The sign-up page: phone, SMS code (sent with a 60 s countdown), password and nickname. The new
 * account is kept as the signed-in one; then come the new-user steps: the interest picker on top
 * and, below it, the hot users to follow (or the last step when there are none).
 */
public class WelcomeFragment extends BaseFragment implements View.OnClickListener {
    private static final int COUNT_DOWN_SECONDS = 60;
    private EditText phoneInput;
    private EditText codeInput;
    private EditText passwordInput;
    private EditText nicknameInput;
    private TextView sendCodeView;
    /**
     * Seconds left in the current countdown; set to 60 on each sent code and lowered by
     * CountDownTask.
     */
    private int countDown;
    /**
     * Kept as one instance so that removeCallbacks can cancel a pending tick by identity.
     */
    private final Runnable countDownTask = new CountDownTask();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_welcome;
    }

    @Override
    protected void initView(View view) {
        phoneInput = (EditText) view.findViewById(R.id.et_phone);
        codeInput = (EditText) view.findViewById(R.id.et_code);
        passwordInput = (EditText) view.findViewById(R.id.et_password);
        nicknameInput = (EditText) view.findViewById(R.id.et_nickname);
        sendCodeView = (TextView) view.findViewById(R.id.tv_send_code);
        sendCodeView.setOnClickListener(this);
        view.findViewById(R.id.btn_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_send_code) {
            sendCode();
        } else if (v.getId() == R.id.btn_register) {
            register();
        }
    }

    private void sendCode() {
        String phone = phoneInput.getText().toString().trim();
        if (!CommonUtils.isValidMobileNumber(phone)) {
            ToastUtils.show("请输入正确的手机号");
            return;
        }
        UserApi.sendVerifyCode(phone, null, new IResponseCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                countDown = COUNT_DOWN_SECONDS;
                sendCodeView.setText(getString(R.string.btn_v_code_count_down, countDown));
                sendCodeView.setEnabled(false);
                // Cancels a tick still pending from an earlier send, so a second success restarts
                // at 60 instead of running two countdowns that both lower countDown.
                handler.removeCallbacks(countDownTask);
                handler.postDelayed(countDownTask, 1000);
            }

            @Override
            public void onError(String message, int code) {
                ToastUtils.show(message);
            }
        });
    }

    private void register() {
        final String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        // The checks stop at the first failure and show only its message. The password is not
        // trimmed, so spaces count toward its 6 characters, while the nickname is trimmed and may
        // be empty.
        if (!CommonUtils.isValidMobileNumber(phone)) {
            ToastUtils.show("请输入正确的手机号");
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.show("验证码为空");
        } else if (password.length() < 6) {
            ToastUtils.show("密码应该不少于6位");
        } else {
            showLoadingDialog();
            // Only the encrypted form of the password is sent.
            UserApi.register(phone, code, AppUtils.encryptPassword(password), nicknameInput.getText().toString().trim(),
                    new IResponseCallback<Account>() {
                        @Override
                        public void onSuccess(Account account) {
                            dismissLoadingDialog();
                            LoginFragment.onSignedIn(account, phone);
                            // The interest picker is started at once, while the hot-user request
                            // below is still running; the page change made by that request's
                            // callback happens underneath the picker.
                            startActivity(new Intent(activity, AttentionAreaActivity.class));
                            UserApi.getHotUserList(new HotUsersCallback());
                        }

                        @Override
                        public void onError(String message, int errorCode) {
                            dismissLoadingDialog();
                            ToastUtils.show(message);
                        }
                    });
        }
    }

    /** Opens the hot-user picker with the answer, or the last step when it names nobody. */
    private class HotUsersCallback implements IResponseCallback<String> {
        @Override
        public void onSuccess(String body) {
            // The callback gets the raw body. Gson needs the TypeToken to keep the nested generic
            // type, which a class literal would lose to erasure.
            BaseResponse<HotUser.HotUsers> resp = new Gson().fromJson(body,
                    new TypeToken<BaseResponse<HotUser.HotUsers>>() {
                    }.getType());
            // A null or empty hot-user list skips the picker. The error callback does the same, so
            // every outcome replaces this page with some step.
            if (resp.getResult().getHotusers() == null || resp.getResult().getHotusers().isEmpty()) {
                startWithPop(new FollowDoneFragment());
                return;
            }
            HotUserSelectFragment fragment = new HotUserSelectFragment();
            Bundle args = new Bundle();
            // The picker gets the raw JSON body as a string argument, not the parsed object.
            args.putString(HotUserSelectFragment.EXTRA_HOT_USERS, body);
            fragment.setArguments(args);
            startWithPop(fragment);
        }

        @Override
        public void onError(String message, int code) {
            startWithPop(new FollowDoneFragment());
        }
    }

    private class CountDownTask implements Runnable {
        @Override
        public void run() {
            // Decrements before checking, so starting from 60 it shows 59 after the first second.
            // On the sixtieth tick it reaches 0, re-enables the button and stops reposting.
            countDown--;
            if (countDown == 0) {
                sendCodeView.setText(R.string.btn_v_code_count_down_done);
                sendCodeView.setEnabled(true);
            } else {
                sendCodeView.setText(getString(R.string.btn_v_code_count_down, countDown));
                handler.postDelayed(countDownTask, 1000);
            }
        }
    }
}
