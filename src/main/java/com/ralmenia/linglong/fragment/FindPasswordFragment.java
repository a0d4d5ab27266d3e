/*
 * Lets a user recover a password by typing either a mobile number or an email address into one
 * field, re-classifying the text on every edit. For a mobile number it reveals a code field and a
 * send-code link. Sending a code fires a FIND_PASSWORD request with a "phone" parameter, and
 * onRequestSent then starts a 60-second countdown on the handler. Completing the phone flow stores
 * account and code in public fields and asks UpdatePasswordActivity to switch to "setPassword".
 * For an email, completing sends FIND_PASSWORD with an "email" parameter, and a successful answer
 * shows a dialog whose confirm pops this fragment.
 */
package com.ralmenia.linglong.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.protocal.ApiType;
import com.ralmenia.linglong.api.protocal.Request;
import com.ralmenia.linglong.api.protocal.RequestParams;
import com.ralmenia.linglong.app.UpdatePasswordActivity;
import com.ralmenia.linglong.utils.CommonUtils;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.KeyboardUtils;
import com.ralmenia.linglong.utils.ToastUtils;
import com.ralmenia.linglong.widget.CommonDialog;

public class FindPasswordFragment extends BaseFragment implements OnClickListener {

    /**
     * Starting value of countdown. The label shows 60 at once and 59 down to 1 on later ticks,
     * then the done text after 60 one-second ticks.
     */
    private static final int COUNT_DOWN_SECONDS = 60;
    private EditText accountInput;
    private Button completeButton;
    private TextView sendCodeView;
    private EditText codeInput;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_psd_update_phone;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the same layout as getLayoutId with no parent, so the root's layout attributes
        // are not turned into layout params here.
        return inflater.inflate(R.layout.fragment_psd_update_phone, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews reads getView(), which only returns the inflated view once onCreateView has
        // returned, so it runs here and not earlier.
        initViews();
    }

    private void initViews() {
        View content = getView();
        accountInput = (EditText) content.findViewById(R.id.et_account);
        completeButton = (Button) content.findViewById(R.id.btn_complete);
        sendCodeView = (TextView) content.findViewById(R.id.tv_send_code);
        codeInput = (EditText) content.findViewById(R.id.et_code);
        // The button starts disabled; only the account watcher (for an email) or the code watcher
        // (for a 4 to 8 digit code) enables it.
        completeButton.setEnabled(false);
        bindListeners();
    }

    /**
     * True when the account text is a mobile number; updateCodeViews and submitPasswordUpdate use
     * it to choose between the phone flow and the email flow.
     */
    private boolean isPhoneValid;

    private void bindListeners() {
        KeyboardUtils.addKeyboardListener(activity, new KeyboardUtils.KeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(int keyboardHeight, boolean isVisible) {
                if (isVisible) {
                    // While the keyboard is showing, positions the button directly, its top 62 dp
                    // below the account field's bottom and its height kept. Being a direct
                    // layout() call, a later layout pass of the parent may place it again.
                    completeButton.layout(completeButton.getLeft(), accountInput.getBottom() + AppUtils.dpToPx(activity, 62),
                            completeButton.getRight(), accountInput.getBottom() + AppUtils.dpToPx(activity, 62) + completeButton.getHeight());
                }
            }
        });

        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The phone check runs first and leaves the button's enabled state as it is, so in
                // the phone flow the code watcher decides it.
                if (CommonUtils.isValidMobileNumber(s.toString().trim())) {
                    isPhoneValid = true;
                } else if (CommonUtils.isEmail(s.toString().trim())) {
                    // The email flow needs no code, so the button is enabled as soon as the text
                    // reads as an email.
                    completeButton.setEnabled(true);
                    isPhoneValid = false;
                } else {
                    completeButton.setEnabled(false);
                    isPhoneValid = false;
                }
                // Runs on every edit so the code views follow the latest classification.
                updateCodeViews();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String code = s.toString().trim();
                // Matches 4 to 8 ASCII digits, so "1234" enables the button while "123" or "12a4"
                // does not. This watcher never disables it.
                if (code.matches("[0-9]{4,8}")) {
                    completeButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        completeButton.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden views take no space and the views below move up.
     */
    private void updateCodeViews() {
        if (isPhoneValid) {
            codeInput.setVisibility(View.VISIBLE);
            sendCodeView.setVisibility(View.VISIBLE);
        } else {
            codeInput.setVisibility(View.GONE);
            sendCodeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Reports the click to the NBS agent before dispatching on the view id.
        NBSEventTrace.onClickEvent(v);
        switch (v.getId()) {
            case R.id.btn_complete:
                submitPasswordUpdate();
                break;
            case R.id.tv_send_code:
                sendVerifyCode();
                break;
        }
    }

    private void sendVerifyCode() {
        RequestParams params = new RequestParams();
        // Type 0 goes with the phone. The countdown is started by onRequestSent once the request
        // is sent, not here.
        params.put("phone", accountInput.getText().toString().trim());
        params.put("type", 0);
        sendRequest(ApiType.FIND_PASSWORD, params);
    }

    @Override
    protected void onRequestSent(Request request) {
        // Shows the countdown only for phone requests, which are recognised by an empty "email"
        // parameter.
        if (request.getApi() == ApiType.FIND_PASSWORD) {
            // Email and phone requests are told apart by which parameter was put; an email
            // request's dialog waits for the answer (onRequestResult).
            if (TextUtils.isEmpty(request.getParams().get("email"))) {
                countdown = COUNT_DOWN_SECONDS;
                sendCodeView.setText(getString(R.string.btn_v_code_count_down, countdown));
                // Disabling the link blocks repeat sends until the countdown finishes or an error
                // result re-enables it.
                sendCodeView.setEnabled(false);
                // Removing any pending tick before posting keeps a second send from leaving two
                // runnables, which would each decrement countdown.
                handler.removeCallbacks(countDownTask);
                handler.postDelayed(countDownTask, 1000);
            }
        }
    }

    @Override
    protected void onRequestResult(Request request) {
        super.onRequestResult(request);
        // Every result shows its description, whatever the API or outcome.
        ToastUtils.show(request.getData().getDescription());
        // A phone request is recognised by a non-empty "phone" parameter.
        if (request.getApi() == ApiType.FIND_PASSWORD && !TextUtils.isEmpty(request.getParams().get("phone"))) {
            // Error code -1 resets the phone flow by stopping the countdown, restoring the link,
            // disabling the button and clearing the code. The cleared code does not match the
            // digit pattern, so the button stays disabled.
            if (request.getData().getErrorCode() == -1) {
                handler.removeCallbacks(countDownTask);
                sendCodeView.setEnabled(true);
                sendCodeView.setText("发送验证码");
                completeButton.setEnabled(false);
                codeInput.setText("");
            }
        } else if (request.getApi() == ApiType.FIND_PASSWORD && request.isSuccess()) {//通过邮箱找回密码
            new CommonDialog(activity, true, false, "密码已发送,请查收邮件", "知道了", "", new CommonDialog.DialogConfirmListener() {
                @Override
                public void onConfirm() {
                    pop();
                }
            }).show();
        }
    }

    /**
     * Assigned only by submitPasswordUpdate in the phone flow.
     */
    public String account;
    public String verifyCode;

    private void submitPasswordUpdate() {
        // The activity must be an UpdatePasswordActivity or the cast throws. account and
        // verifyCode are assigned after switchFragment returns, so they hold the new values only
        // once that call has finished.
        if (isPhoneValid) {
            ((UpdatePasswordActivity) activity).switchFragment("setPassword");
            account = accountInput.getText().toString().trim();
            verifyCode = codeInput.getText().toString().trim();
        } else {
            RequestParams params = new RequestParams();
            params.put("email", accountInput.getText().toString().trim());
            params.put("type", 0);
            sendRequest(ApiType.FIND_PASSWORD, params);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so the runnable no longer updates views after destroy.
        handler.removeCallbacks(countDownTask);
    }

    /**
     * Seconds left on the send-code countdown. onRequestSent sets it and CountDownRunnable
     * decrements it.
     */
    private int countdown;
    private CountDownRunnable countDownTask = new CountDownRunnable();

    /**
     * Each run takes one second off countdown and reposts itself one second later, until countdown
     * reaches 0 and the link is re-enabled.
     */
    private class CountDownRunnable implements Runnable {
        @Override
        public void run() {
            countdown--;
            if (countdown == 0) {
                handler.removeCallbacks(countDownTask);
                sendCodeView.setText(R.string.btn_v_code_count_down_done);
                sendCodeView.setEnabled(true);
            } else {
                sendCodeView.setText(getString(R.string.btn_v_code_count_down, countdown));
                handler.postDelayed(countDownTask, 1000);
            }
        }
    }
}
