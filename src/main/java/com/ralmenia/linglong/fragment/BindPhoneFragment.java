/*
 * Lets the user tie a phone number to an account after a WeChat-based login, either during sign-in
 * or when opened from account settings (EXTRA_FROM_ACCOUNT_INFO). The user enters a number and
 * requests an SMS code, which starts a 60-second countdown driven by the Handler, or a voice code;
 * submitting runs checkAuthCode, whose success triggers bindWeChat. After binding, the settings
 * case updates the cached phone and pops back with RESULT_OK, while the sign-in case opens
 * MainLLActivity as a new user. Skipping in the sign-in case builds an Account from the serialized
 * login response, fetches user info, logs into chat and opens the main screen. Fetched user info
 * is stored on the shared Account singleton and used to register the user with YouzanSDK.
 */
package com.ralmenia.linglong.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.EM.ChatClient;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.QiniuApi;
import com.ralmenia.linglong.api.UserApi;
import com.ralmenia.linglong.api.protocal.ApiType;
import com.ralmenia.linglong.api.protocal.RequestParams;
import com.ralmenia.linglong.app.MainLLActivity;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.CheckResponse;
import com.ralmenia.linglong.model.QiniuToken;
import com.ralmenia.linglong.model.UserInfo;
import com.ralmenia.linglong.model.UserInfoDetail;
import com.ralmenia.linglong.model.WeChatLoginResponse;
import com.ralmenia.linglong.utils.CommonUtils;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.KeyboardUtils;
import com.ralmenia.linglong.utils.PrefsUtils;
import com.ralmenia.linglong.utils.ToastUtils;
import com.ralmenia.linglong.widget.CommonDialog;
import com.youzan.sdk.YouzanSDK;
import com.youzan.sdk.YouzanUser;
import com.youzan.sdk.http.engine.OnRegister;
import com.youzan.sdk.http.engine.QueryError;

/**
 * 第三方登录之后的绑定手机号码页面
 */
public class BindPhoneFragment extends BaseFragment implements View.OnClickListener {

    public static final String EXTRA_WECHAT_OPENID = "EXTRA_WECHAT_OPENID";
    /**
     * Key for a serialized WeChatLoginResponse; the skip path reads userid, token, openid and uuid
     * from it, and userid must parse as an int.
     */
    public static final String EXTRA_WECHAT_INFO = "EXTRA_WECHAT_INFO";
    /**
     * Key for the nickname sent along with bindWeChat.
     */
    public static final String EXTRA_NICKNAME = "EXTRA_NICKNAME";
    /**
     * Boolean argument read in initView; when true, back, skip and a successful bind pop this
     * fragment instead of opening the main screen.
     */
    public static final String EXTRA_FROM_ACCOUNT_INFO = "EXTRA_FROM_ACCOUNT_INFO";
    /**
     * Message id of one countdown tick; one tick is posted per second while a countdown runs.
     */
    private static final int MSG_V_CODE_COUNTDOWN = 1001;
    /**
     * Length of the resend lockout after a code is sent; the voice-code link appears once 20 of
     * these seconds have passed, when countDown reaches 40.
     */
    private static final int COUNT_DOWN_SECONDS = 60;
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView sendCodeButton;

    /**
     * Seconds left on the resend lockout; zero means no countdown is running, which onResume uses
     * to decide whether to restart ticks.
     */
    private int countDown;
    private View voiceCodeView;
    private View phoneIcon;
    private boolean fromAccountInfo; // 是否从个人设置中到达的绑定手机页面，如果是，需要更改个人设置中电话的信息

    /**
     * Each MSG_V_CODE_COUNTDOWN message is one tick: it decrements countDown, updates the send
     * button label and posts the next tick one second later until the count hits zero. Starting
     * from 60, the voice-code link becomes visible on the tick that takes countDown to 40, twenty
     * seconds after sending.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_V_CODE_COUNTDOWN:
                    countDown--;
                    if (countDown <= 40 && voiceCodeView.getVisibility() != View.VISIBLE) {
                        voiceCodeView.setVisibility(View.VISIBLE);
                    }
                    // At zero no further tick is posted, so the chain stops; the send button gets
                    // its done text and is enabled again, and the voice link stays visible.
                    if (countDown == 0) {
                        handler.removeMessages(MSG_V_CODE_COUNTDOWN);
                        sendCodeButton.setText(R.string.btn_v_code_count_down_done);
                        sendCodeButton.setEnabled(true);
                        voiceCodeView.setVisibility(View.VISIBLE);
                    } else {
                        if (countDown < 10) {
                            sendCodeButton.setText("0" + getString(R.string.btn_v_code_count_down, countDown));
                        } else {
                            sendCodeButton.setText(getString(R.string.btn_v_code_count_down, countDown));
                        }
                        sendCodeButton.setText(getString(R.string.btn_v_code_count_down, countDown));
                        // Each tick schedules the next one, so the countdown keeps running only
                        // while a tick is pending; onPause removes it and onResume posts a fresh
                        // one.
                        handler.sendEmptyMessageDelayed(MSG_V_CODE_COUNTDOWN, 1000);
                        return false;
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * Receives the result of checkAuthCode. A passed code is followed by a second request,
     * bindWeChat, with the same trimmed phone number; a failed check shows the server message, or
     * the default "验证失败" text when the message is null.
     */
    private IResponseCallback<CheckResponse> checkCallback = new IResponseCallback<CheckResponse>() {
        @Override
        public void onSuccess(CheckResponse response) {
            UserApi.bindWeChat(getPhoneNumber(), getArguments().getString(EXTRA_NICKNAME), "", new IResponseCallback<Object>() {
                @Override
                public void onSuccess(Object response) {
                    ToastUtils.show("绑定成功");
                    // From account settings, the new number is written into the cached
                    // UserInfoDetail so the settings screen shows it, then RESULT_OK goes to the
                    // caller and the fragment pops; from sign-in, the main screen opens flagged as
                    // a new user and this activity finishes.
                    if (fromAccountInfo) {
                        UserInfoDetail userInfoDetail = Account.getAccount().getInfo();
                        userInfoDetail.setPhone(phoneEdit.getText().toString());
                        Account.getAccount().updateInfo(userInfoDetail);
                        setFragmentResult(Activity.RESULT_OK, null);
                        pop();
                    } else {
                        final Intent intent = new Intent(activity, MainLLActivity.class);
                        intent.putExtra("isNewUser", true);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                    // User info is fetched again on both success and error, so the cached Account
                    // info follows the server state.
                    refreshUserInfo();
                }

                @Override
                public void onError(String errorMessage, int errorCode) {
                    ToastUtils.show(errorMessage);
                    refreshUserInfo();

                }
            });
        }

        @Override
        public void onError(String errorMessage, int errorCode) {
            String tip = "验证失败";
            if (errorMessage != null) {
                tip = errorMessage;
            }
            ToastUtils.show(tip);
        }
    };

    /**
     * Used after skipping and after chat login. It fills Account info only when none is cached and
     * the account is valid, so existing info is never overwritten; every success then registers
     * the user with YouzanSDK.
     */
    private IResponseCallback<UserInfo> userInfoCallback = new IResponseCallback<UserInfo>() {
        @Override
        public void onSuccess(UserInfo userInfo) {
            if (Account.getAccount().getInfo() == null && Account.hasValidAccount()) {
                Account.getAccount().setInfo(userInfo.getUserInfo());
            }
            registerYouzan(userInfo);
        }

        @Override
        public void onError(String errorMessage, int errorCode) {
        }
    };

    public BindPhoneFragment() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wechat_bind_phone;
    }

    @Override
    protected void initView(View parent) {
        super.initView(parent);
        final Bundle arguments = getArguments();
        // Without arguments fromAccountInfo keeps its default false, so the screen runs the
        // sign-in flow.
        if (arguments != null) {
            fromAccountInfo = arguments.getBoolean(EXTRA_FROM_ACCOUNT_INFO);
        }
        ((TextView) parent.findViewById(R.id.tv_name)).setText("验证手机号");
        parent.findViewById(R.id.iv_back).setOnClickListener(this);
        phoneIcon = parent.findViewById(R.id.iv_phone_icon);
        final View nextButton = parent.findViewById(R.id.tv_next);
        nextButton.setOnClickListener(this);
        final View skipButton = parent.findViewById(R.id.tv_skip);
        skipButton.setOnClickListener(this);
        phoneEdit = (EditText) parent.findViewById(R.id.et_phone);
        sendCodeButton = (TextView) parent.findViewById(R.id.tv_send_code);
        codeEdit = (EditText) parent.findViewById(R.id.et_code);
        voiceCodeView = parent.findViewById(R.id.tv_voice_code);
        voiceCodeView.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);

        // The next button is enabled only while the trimmed code is non-empty and all digits:
        // "1234" enables it, while "12a4" or blanks disable it.
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String code = codeEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(code) && code.matches("[0-9]+")) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // While the soft keyboard shows, the phone icon's top margin becomes -40dp, pulling the
        // layout up; when it hides, the margin returns to 20dp. Only the top margin changes.
        KeyboardUtils.addKeyboardListener(activity, new KeyboardUtils.KeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(int keyboardHeight, boolean visible) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) phoneIcon.getLayoutParams();
                if (visible) {
                    layoutParams.setMargins(layoutParams.leftMargin, AppUtils.dpToPx(activity, -40), layoutParams.rightMargin, layoutParams.bottomMargin);
                } else {
                    layoutParams.setMargins(layoutParams.leftMargin, AppUtils.dpToPx(activity, 20), layoutParams.rightMargin, layoutParams.bottomMargin);
                }
                phoneIcon.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        switch (view.getId()) {
            // Both code requests first check the number with isPhoneValid, which shows its own
            // toast on failure.
            case R.id.tv_send_code:
                if (isPhoneValid()) {
                    sendVerifyCode();
                }
                break;
            case R.id.tv_next:
                // Submitting makes its own empty checks and does not call isPhoneValid.
                submitVerifyCode();
                break;
            case R.id.tv_voice_code:
                if (isPhoneValid()) {
                    // The voice code is requested only after the user confirms a dialog that shows
                    // the trimmed number.
                    CommonDialog.show(activity, "我们将免费电话告知验证码:\r\n" + phoneEdit.getText().toString().trim(),
                            "取消", "确认", new CommonDialog.DialogConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    sendVoiceCode();
                                }
                            });
                }
                break;
            case R.id.iv_back:
                if (fromAccountInfo) {
                    pop();
                } else {
                    // In the sign-in flow back asks first; the confirm listener finishes this
                    // activity and opens the main screen as a new user.
                    CommonDialog.show(activity, "绑定手机号可以让你账号更安全，体验更多功能", "不绑定", "绑定", null,
                            new CommonDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    activity.finish();
                                    final Intent intent = new Intent(activity, MainLLActivity.class);
                                    intent.putExtra("isNewUser", true);
                                    activity.startActivity(intent);
                                }
                            });
                }
                break;
            case R.id.tv_skip:
                if (fromAccountInfo) {
                    pop();
                } else {
                    // 跳过绑定
                    activity.finish();
                    // Skipping builds a session from the login response passed in the arguments;
                    // the stored account key is "weixin_" plus userid, so userid "42" gives
                    // "weixin_42". Integer.parseInt throws NumberFormatException for a non-numeric
                    // userid.
                    final WeChatLoginResponse wechatInfo = (WeChatLoginResponse) getArguments().getSerializable(EXTRA_WECHAT_INFO);
                    PrefsUtils.putString(LinglongApplication.getContext(), "pref_account_user_account", "weixin_" + wechatInfo.userid);
                    Account account = new Account();
                    account.setUserid(Integer.parseInt(wechatInfo.userid));
                    account.setToken(wechatInfo.token);
                    account.setOpenid(wechatInfo.openid);
                    account.setUuid(wechatInfo.uuid);
                    Account.setAccount(account);
                    // User info and a Qiniu token are fetched only when the built account passes
                    // Account.isValidAccount.
                    if (Account.isValidAccount(account)) {
                        Account.setAccount(account);
                        UserApi.getMyInfo(userInfoCallback);
                        fetchQiniuToken();
                    }
                    // The chat user name is "linglong_" plus the user id, e.g. "linglong_42"; this
                    // login runs whatever the validity check returned, and its success callback
                    // also finishes the activity and starts MainLLActivity.
                    loginEasemob("linglong_" + Account.getAccount().getUserid(), "YOUR_EASEMOB_PASSWORD");
                    final Intent intent = new Intent(activity, MainLLActivity.class);
                    intent.putExtra("isNewUser", true);
                    activity.startActivity(intent);
                }
                break;
        }
    }

    /**
     * Logs into the chat service asynchronously through EMChatManager; it stops with a toast when
     * there is no network and does nothing when either argument is empty.
     */
    public void loginEasemob(final String userName, final String password) {
        if (!AppUtils.isNetworkAvailable(activity)) {
            ToastUtils.show(R.string.network_isnot_available);
            return;
        }
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
            // Both callbacks return early when activity is null and post their toasts through
            // runOnUiThread.
            EMChatManager.getInstance().login(userName, password, new EMCallBack() {//回调
                @Override
                public void onSuccess() {
                    if (activity == null) {
                        return;
                    }
                    dismissLoadingDialog();
                    activity.finish();
                    startActivity(new Intent(activity, MainLLActivity.class));
                    // On success the user name is stored in ChatClient, all conversations are
                    // loaded and user info is fetched through userInfoCallback.
                    ChatClient.getInstance().setCurrentUserName(userName);
                    //更新当前列表
                    EMChatManager.getInstance().loadAllConversations();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(activity, R.string.login_success_toast, Toast.LENGTH_SHORT).show();
                        }
                    });
                    UserApi.getMyInfo(userInfoCallback);

                }

                @Override
                public void onProgress(int progress, String status) {
                }

                @Override
                public void onError(final int code, final String message) {
                    if (activity == null) {
                        return;
                    }
                    dismissLoadingDialog();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, getString(R.string.Login_failed) + message,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    // On failure the Account singleton is replaced with an empty Account, dropping
                    // the session that the skip path built.
                    Account.setAccount(new Account());
                }
            });
        }
    }

    /**
     * Static, so it needs no fragment state; requests an upload token through QiniuApi with
     * callbacks that take no action on the result.
     */
    public static void fetchQiniuToken() {
        QiniuApi.getQiniuToken(new IResponseCallback<QiniuToken>() {
            @Override
            public void onSuccess(QiniuToken qiniuToken) {
            }

            @Override
            public void onError(String errorMessage, int errorCode) {

            }
        });
    }

    /**
     * Maps the fetched UserInfoDetail onto a YouzanUser: the id as a string, head image, gender
     * parsed as an int, tag name as nickname, phone and name. A gender string that is not numeric
     * makes parseInt throw before registration. Registration failures are shown as a toast.
     */
    private void registerYouzan(UserInfo userInfo) {
        final YouzanUser youzanUser = new YouzanUser();
        youzanUser.setUserId(String.valueOf(userInfo.getUserInfo().getId()));
        youzanUser.setAvatar(userInfo.getUserInfo().getHead_img());
        youzanUser.setGender(Integer.parseInt(userInfo.getUserInfo().getGender()));
        youzanUser.setNickName(userInfo.getUserInfo().getTag_name());
        youzanUser.setTelephone(userInfo.getUserInfo().getPhone());
        youzanUser.setUserName(userInfo.getUserInfo().getName());
        YouzanSDK.asyncRegisterUser(youzanUser, new OnRegister() {
            @Override
            public void onFailed(QueryError err) {
                ToastUtils.show(err.getMsg());
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * Checks the phone first and then the code, so only the first empty field is reported; when
     * both are present, checkAuthCode's result goes to checkCallback.
     */
    private void submitVerifyCode() {
        final String phone = phoneEdit.getText().toString().trim();
        final String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("手机号为空");
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.show("验证码为空");
        } else {
            UserApi.checkAuthCode(phone, code, checkCallback);
        }
    }

    /**
     * Trimmed number, the form used by both checkAuthCode and bindWeChat.
     */
    private String getPhoneNumber() {
        return phoneEdit.getText().toString().trim();
    }

    /**
     * Goes through the fragment's generic sendRequest with ApiType.SEND_VOICE_CODE instead of a
     * UserApi callback, so no countdown starts for a voice code.
     */
    private void sendVoiceCode() {
        final RequestParams params = new RequestParams();
        params.put("phone", getPhoneNumber());
        sendRequest(ApiType.SEND_VOICE_CODE, params);
    }

    private boolean isPhoneValid() {
        // Validates the untrimmed text, unlike the trimmed value shown in the voice dialog.
        if (!CommonUtils.isValidMobileNumber(phoneEdit.getText().toString())) {
            ToastUtils.show("请输入正确的手机号");
            return false;
        }
        return true;
    }

    private void sendVerifyCode() {
        // Sends the untrimmed text. On success it starts the countdown at 60, disables and greys
        // the button, and clears any pending tick before posting the first, so a second send does
        // not start a parallel chain.
        UserApi.sendVerifyCode(phoneEdit.getText().toString(), null, new IResponseCallback<Object>() {
            @Override
            public void onSuccess(Object response) {
                countDown = COUNT_DOWN_SECONDS;
                sendCodeButton.setText(getString(R.string.btn_v_code_count_down, countDown));
                sendCodeButton.setEnabled(false);
                sendCodeButton.setTextColor(Color.parseColor("#999999"));
                handler.removeMessages(MSG_V_CODE_COUNTDOWN);
                handler.sendEmptyMessageDelayed(MSG_V_CODE_COUNTDOWN, 1000);
            }

            @Override
            public void onError(String errorMessage, int errorCode) {
                // On failure the server message is shown and the button is enabled again in the
                // accent colour.
                ToastUtils.show(errorMessage);
                sendCodeButton.setEnabled(true);
                sendCodeButton.setTextColor(getResources().getColor(R.color.linglong_vi_color));
            }
        });
    }

    /**
     * Static; unlike userInfoCallback, it overwrites any cached info whenever the account is
     * valid, and it does not register with YouzanSDK.
     */
    public static void refreshUserInfo() {
        UserApi.getMyInfo(new IResponseCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                if (Account.hasValidAccount()) {
                    Account.getAccount().setInfo(userInfo.getUserInfo());
                }
            }

            @Override
            public void onError(String errorMessage, int errorCode) {
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pending tick is dropped on pause, so the countdown does not advance while away;
        // onResume restarts it.
        handler.removeMessages(MSG_V_CODE_COUNTDOWN);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts ticking only for a countdown still in progress; countDown keeps the value it
        // had at pause, so pausing at 35 shows 34 one second after returning.
        if (countDown > 0) {
            handler.sendEmptyMessageDelayed(MSG_V_CODE_COUNTDOWN, 1000);
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        if (fromAccountInfo) {
            pop();
            return true;
        }
        CommonDialog.show(activity, "绑定手机号可以让你账号更安全，体验更多功能", "不绑定", "绑定", null, new CommonDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                activity.finish();
                final Intent intent = new Intent(activity, MainLLActivity.class);
                intent.putExtra("isNewUser", true);
                activity.startActivity(intent);
            }
        });
        // As with the back button: from account settings back just returns; otherwise it is
        // consumed, and leaving happens only through the dialog's confirm, which opens the main
        // screen as a new user.
        return true;
    }
}
