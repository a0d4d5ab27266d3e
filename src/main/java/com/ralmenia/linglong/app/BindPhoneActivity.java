/*
 * Lets a signed-in user attach a phone number to the account: a code is requested for the typed
 * number, then the toolbar's confirm button checks that code with the server and binds the number.
 * Accounts whose stored account name starts with "weixin" also get a password field, and their
 * binding goes through a separate call that sends the password and the account's openid. On
 * success the locally held user info takes the new phone, the activity returns RESULT_OK and
 * closes. A Handler posts itself a message once per second to run the resend countdown shown on
 * the send-code button.
 */
package com.ralmenia.linglong.app;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.BaseActivity;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.ResultCallback;
import com.ralmenia.linglong.api.UserApi;
import com.ralmenia.linglong.api.event.ActivityEvent;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.CheckResponse;
import com.ralmenia.linglong.model.UserInfoDetail;
import com.ralmenia.linglong.utils.PrefsUtils;
import com.ralmenia.linglong.utils.ToastUtils;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Seconds the send-code button stays disabled after a code is requested.
     */
    private static final int COUNT_DOWN_SECONDS = 60;
    /**
     * The only message id the countdown handler reacts to; any other goes to the default Handler
     * handling.
     */
    private static final int MSG_V_CODE_COUNTDOWN = 1001;

    private EditText phoneInput;
    private EditText codeInput;
    private EditText pwdInput;
    private TextView sendCodeView;
    private View pwdLayout;

    /**
     * Set to COUNT_DOWN_SECONDS by sendVerifyCode and lowered by one on each handler tick.
     */
    private int countDown; //单位/秒
    /**
     * True only between a successful server check of the code and the second pass through submit,
     * which resets it, so each confirm click checks the code again.
     */
    private boolean codeVerified;

    /**
     * Read from preferences in initViews with "" as the default, so with no stored account the
     * "weixin" prefix test is false and the plain bind path is used.
     */
    private String userAccount ;

    /**
     * Each tick lowers countDown; at 0 the button gets its done label back and is enabled,
     * otherwise it shows the seconds left and the next tick is posted 1000 ms later. Starting from
     * 60, the label reads 60, then 59 down to 1, and about 60 seconds after the send the button is
     * usable again.
     */
    private Handler countDownHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_V_CODE_COUNTDOWN:
                    countDown--;
                    if (countDown == 0) {
                        // Clears any extra pending tick so the count cannot drop below 0, where it
                        // would never equal 0 again and would keep ticking.
                        countDownHandler.removeMessages(MSG_V_CODE_COUNTDOWN);
                        sendCodeView.setText(R.string.btn_v_code_count_down_done);
                        sendCodeView.setEnabled(true);
                    } else {
                        sendCodeView.setText(getString(R.string.btn_v_code_count_down, countDown));
                        countDownHandler.sendEmptyMessageDelayed(MSG_V_CODE_COUNTDOWN, 1000);
                    }
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    public void initViews() {
        // The toolbar's own content is replaced by an inflated title bar whose back icon and
        // right-hand confirm text are routed through onClick.
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_title);
        final View titleBar = getLayoutInflater().inflate(R.layout.titlebar_base, null);
        titleBar.findViewById(R.id.iv_back)
                .setOnClickListener(this);
        final TextView rightBtn = (TextView) titleBar.findViewById(R.id.tv_right);
        rightBtn.setOnClickListener(this);
        rightBtn.setText("确认");
        rightBtn.setVisibility(View.VISIBLE);
        final TextView name = (TextView) titleBar.findViewById(R.id.tv_name);
        toolbar.removeAllViews();
        toolbar.addView(titleBar, new Toolbar.LayoutParams(
                Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT));
        name.setText("绑定手机号");

        phoneInput = (EditText) findViewById(R.id.et_phone);
        sendCodeView = (TextView) findViewById(R.id.tv_send_code);
        sendCodeView.setOnClickListener(this);
        codeInput = (EditText) findViewById(R.id.et_code);
        pwdLayout = findViewById(R.id.rl_pwd);
        pwdInput = (EditText) findViewById(R.id.et_pwd);

        userAccount = PrefsUtils.getString(this, "pref_account_user_account", "");
        // The password row is shown only for accounts whose name starts with "weixin", matching
        // the password checks in submit.
        if(userAccount.startsWith("weixin")){
            pwdLayout.setVisibility(View.VISIBLE);
        }else{
            pwdLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void onEvent(ActivityEvent event) {

    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        switch (view.getId()) {
            case R.id.tv_send_code:
                sendVerifyCode();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * Runs twice per confirm: the first pass validates the fields and asks the server to check the
     * code, and its success sets codeVerified and calls submit again, which then binds. Checks
     * stop at the first failure: empty phone, empty code, then for "weixin" accounts an empty
     * password or one shorter than 6 characters (e.g. "12345" is rejected).
     */
    private void submit() {
        final String phone = phoneInput.getText().toString().trim();
        final String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("手机号为空");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show("验证码为空");
            return;
        }
        // Read for every account but used only on the "weixin" path.
        String pwd = pwdInput.getText().toString().trim();
        // the password field is only shown for weixin accounts
        boolean weixinAccount = userAccount.startsWith("weixin");
        if(weixinAccount && TextUtils.isEmpty(pwd)){
            ToastUtils.show("密码为空");
            return;
        }

        if(weixinAccount && pwd.length() < 6){
            ToastUtils.show("密码过短");
            return;
        }

        if (!codeVerified) {
            // the code is checked with the server first; once it is accepted, submit runs again
            UserApi.checkAuthCode(phone, code, new ResultCallback<CheckResponse>() {
                @Override
                public void onSuccess(CheckResponse result) {
                    // Setting the flag before re-entering makes the second pass skip the check;
                    // the fields are read again, so the bound number is whatever is typed at that
                    // moment.
                    codeVerified = true;
                    submit();
                }

                @Override
                public void onError(String error, int errorCode) {
                    ToastUtils.show(error);
                }
            });
            return;
        }
        // Reset before binding, so a failed bind needs a fresh code check on the next confirm.
        codeVerified = false;
        if(userAccount.startsWith("weixin")){
            pwdLayout.setVisibility(View.VISIBLE);
            // The code itself is not sent here; it was only checked in the first pass. The
            // password and the account's openid go with the phone.
            UserApi.bindPhoneForWeixin(phone, pwd, Account.getAccount().getOpenid(),
                    new ResultCallback<Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            ToastUtils.show("绑定成功");
                            // Writes the new phone into the locally held account info so it
                            // matches what the server now has.
                            final UserInfoDetail info = Account.getAccount().getInfo();
                            info.setPhone(phone);
                            Account.getAccount().updateInfo(info);
                            BindPhoneActivity.this.setResult(RESULT_OK);
                            BindPhoneActivity.this.finish();
                        }

                        @Override
                        public void onError(String error, int code) {
                            ToastUtils.show(error);
                        }
                    });
        }else{
            // Plain accounts send only the phone; the other two arguments are empty strings.
            UserApi.bindPhone(phone,"","",new ResultCallback<Object>() {
                @Override
                public void onSuccess(Object result) {
                    ToastUtils.show("绑定成功");
                    final UserInfoDetail info = Account.getAccount().getInfo();
                    info.setPhone(phone);
                    Account.getAccount().updateInfo(info);
                    BindPhoneActivity.this.setResult(RESULT_OK);
                    BindPhoneActivity.this.finish();
                }

                @Override
                public void onError(String error, int code) {
                    ToastUtils.show(error);
                }
            });
        }
    }

    /**
     * Asks the server to send a code to the typed phone; success needs no action and errors are
     * shown as a toast. The countdown starts at once, without waiting for the request's result.
     */
    private void sendVerifyCode() {
        final String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("手机号为空");
            return;
        }
        UserApi.sendVerifyCode(phone, null,
                new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                    }

                    @Override
                    public void onError(String error, int code) {
                        ToastUtils.show(error);
                    }
                });
        countDown = COUNT_DOWN_SECONDS;
        sendCodeView.setText(getString(R.string.btn_v_code_count_down, countDown));
        sendCodeView.setEnabled(false);
        // Drops any pending tick before posting a new one, so repeated sends never run two tick
        // chains that would count down twice per second.
        countDownHandler.removeMessages(MSG_V_CODE_COUNTDOWN);
        countDownHandler.sendEmptyMessageDelayed(MSG_V_CODE_COUNTDOWN, 1000);
    }
}
