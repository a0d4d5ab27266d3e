/*
 * Signs a user in by phone and password or through WeChat, and records the result for the rest of
 * the app. initView wires the buttons to onClick and starts UtilApi.getSettings. onClick routes
 * each tap to login, to the sign-up or password screens, or to the WeChat flow. Both sign-in paths
 * end in onSignedIn, which sets the current Account, stores the account name and broadcasts
 * ACTION_ACCOUNT_CHANGED so that listeners such as MeFragment rebuild. The password path then pops
 * this page, while the WeChat path pushes BindPhoneFragment.
 */
package com.ralmenia.linglong.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.UserApi;
import com.ralmenia.linglong.api.UtilApi;
import com.ralmenia.linglong.app.ApplyInvitationCodeActivity;
import com.ralmenia.linglong.app.RegisterWelcomeActivity;
import com.ralmenia.linglong.app.UpdatePasswordActivity;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.WeChatLoginResponse;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.PrefsUtils;
import com.ralmenia.linglong.utils.ThirdPartyLoginManager;
import com.ralmenia.linglong.utils.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * The log-in page: phone and password, and the ways on to sign-up (through the invitation code
 * when the server asks for one), to the forgotten password and to the WeChat sign-in. Once signed
 * in it closes.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {
    private EditText phoneInput;
    private EditText passwordInput;

    /** Keeps a signed-in account as the current one and tells the screens that listen. */
    static void onSignedIn(Account account, String accountName) {
        // The application context lets this static helper run without a fragment. The account is
        // set before the broadcast, so a receiver that reads Account.getAccount() already sees the
        // new one.
        Context context = LinglongApplication.getAppContext();
        Account.setAccount(account);
        // The stored name is the phone for a password sign-in, and "weixin_" plus the user id for
        // WeChat, e.g. weixin_42.
        PrefsUtils.putString(context, "pref_account_user_account", accountName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_ACCOUNT_CHANGED"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    protected void initView(View view) {
        ((TextView) view.findViewById(R.id.tv_name)).setText("登录");
        TextView register = (TextView) view.findViewById(R.id.tv_right);
        register.setText("注册");
        register.setVisibility(View.VISIBLE);
        register.setOnClickListener(this);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        phoneInput = (EditText) view.findViewById(R.id.et_phone);
        passwordInput = (EditText) view.findViewById(R.id.et_password);
        view.findViewById(R.id.btn_login).setOnClickListener(this);
        view.findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
        view.findViewById(R.id.tv_wechat_login).setOnClickListener(this);
        // Whether sign-up asks for an invitation code.
        UtilApi.getSettings();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                pop();
                break;
            case R.id.tv_right:
                // The preference is read at tap time. A value of 1 sends the user to the
                // invitation code screen first; any other value, including none stored yet
                // (default 0), goes straight to the welcome screen.
                boolean invitation = PrefsUtils.getInt(activity, "pref_settings_invitation_code", 0) == 1;
                startActivity(new Intent(activity, invitation ? ApplyInvitationCodeActivity.class : RegisterWelcomeActivity.class));
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_forget_pwd:
                startActivity(new Intent(activity, UpdatePasswordActivity.class));
                break;
            case R.id.tv_wechat_login:
                ThirdPartyLoginManager.getInstance().login(activity, SHARE_MEDIA.WEIXIN, new WeChatListener());
                break;
        }
    }

    private void login() {
        // The phone is trimmed but the password is taken as typed, so spaces in it count.
        final String phone = phoneInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        // An empty field stops here with a toast and sends no request.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            ToastUtils.show("请输入手机号和密码");
            return;
        }
        showLoadingDialog();
        // The password goes to the server only after AppUtils.encryptPassword, and the loading
        // dialog shown above is dismissed on both outcomes.
        UserApi.login(phone, AppUtils.encryptPassword(password), new IResponseCallback<Account>() {
            @Override
            public void onSuccess(Account account) {
                dismissLoadingDialog();
                onSignedIn(account, phone);
                ToastUtils.show(R.string.login_success_toast);
                pop();
            }

            @Override
            public void onError(String message, int code) {
                dismissLoadingDialog();
                ToastUtils.show(getString(R.string.Login_failed) + message);
            }
        });
    }

    /** After a WeChat sign-in: its account is kept and the phone binding page opens. */
    public void onWeChatSignedIn(WeChatLoginResponse response, String nickname) {
        Account account = new Account();
        // response.userid must be a decimal integer string, since parseInt throws on anything
        // else.
        account.setUserid(Integer.parseInt(response.userid));
        account.setToken(response.token);
        account.setOpenid(response.openid);
        account.setUuid(response.uuid);
        // The account is made current before BindPhoneFragment opens; that page receives the whole
        // response plus the nickname and openid as arguments.
        onSignedIn(account, "weixin_" + response.userid);
        BindPhoneFragment fragment = new BindPhoneFragment();
        Bundle args = new Bundle();
        args.putSerializable(BindPhoneFragment.EXTRA_WECHAT_INFO, response);
        args.putString(BindPhoneFragment.EXTRA_NICKNAME, nickname);
        args.putString(BindPhoneFragment.EXTRA_WECHAT_OPENID, response.openid);
        fragment.setArguments(args);
        start(fragment);
    }

    /**
     * Hands the result of ThirdPartyLoginManager back to this page: success goes to
     * onWeChatSignedIn, and failure only shows the message.
     */
    private class WeChatListener implements ThirdPartyLoginManager.LoginListener {
        @Override
        public void onComplete(WeChatLoginResponse response, String nickname) {
            onWeChatSignedIn(response, nickname);
        }

        @Override
        public void onError(String message) {
            ToastUtils.show(message);
        }
    }
}
