/*
 * Lets the user change the password: three fields are checked locally, a confirmation dialog
 * follows, and on confirm both old and new passwords pass through AppUtils.encryptPassword before
 * UserApi.changePassword is called. The update button and the done action of the repeat field lead
 * to the same checks. Page start and end are reported to the analytics agent in onResume and
 * onPause, and a change event is reported when the request is sent.
 */
package com.ralmenia.linglong.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.BaseActivity;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.ResultCallback;
import com.ralmenia.linglong.api.UserApi;
import com.ralmenia.linglong.api.event.ActivityEvent;
import com.ralmenia.linglong.utils.AppUtils;
import com.umeng.analytics.MobclickAgent;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound in initViews; read only when a change is confirmed.
     */
    EditText oldPwdInput;
    EditText newPwdInput;
    EditText repeatPwdInput;

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_pwd;
    }

    @Override
    public void initViews() {
        initTitleBar();
        oldPwdInput = (EditText) findViewById(R.id.old_pwd);
        newPwdInput = (EditText) findViewById(R.id.new_pwd);
        repeatPwdInput = (EditText) findViewById(R.id.new_pwd_reenter);

        // The custom action id, IME_NULL (the enter key) and IME_ACTION_DONE submit and consume
        // the event; any other action returns false so the default handling runs.
        repeatPwdInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == R.id.repeat_pwd
                        || actionId == EditorInfo.IME_NULL
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    confirmChange();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.btn_update).setOnClickListener(this);
    }

    /**
     * Uses the layout's shared title bar: the left image becomes a back arrow that closes the
     * screen, and the title text is set and shown.
     */
    private void initTitleBar() {
        ImageView back = (ImageView) findViewById(R.id.titlebar_left_img_btn);
        back.setImageResource(R.drawable.login_register_title_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                ChangePwdActivity.this.finish();
            }
        });
        final TextView title = (TextView) findViewById(R.id.titlebar_title);
        title.setText("修改密码");
        title.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        switch (view.getId()) {
            case R.id.btn_update:
                confirmChange();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order and the first failure shows a toast: any field empty, then either new
     * entry shorter than 6 characters, then the two new entries differing. Values are not trimmed,
     * so spaces count toward the length and must match exactly; e.g. "abc123" and "abc124" pass
     * the length check but fail the match. The old password has no length check.
     */
    private void confirmChange() {
        final String oldPwd = oldPwdInput.getText().toString();
        final String newPwd = newPwdInput.getText().toString();
        final String repeatPwd = repeatPwdInput.getText().toString();
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(repeatPwd)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (newPwd.length() < 6 || repeatPwd.length() < 6) {
            Toast.makeText(this, "密码应该不少于6位", Toast.LENGTH_SHORT).show();
        } else if (!newPwd.equals(repeatPwd)) {
            Toast.makeText(this, "新密码输入不一致", Toast.LENGTH_SHORT).show();
        } else {
            // Cancel has no listener and only closes the dialog; the values checked above are
            // captured as finals, so later edits do not change what is sent.
            final AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this);
            confirmBuilder.setTitle("修改密码？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            changePassword(oldPwd, newPwd);
                        }
                    }).show();
        }
    }

    /**
     * Both passwords are encrypted before sending. Success shows a toast and closes the screen; on
     * error the server message is shown, or a fixed fallback text when it is null.
     */
    private void changePassword(String oldPwd, String newPwd) {
        UserApi.changePassword(AppUtils.encryptPassword(oldPwd), AppUtils.encryptPassword(newPwd),
                new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        Toast.makeText(ChangePwdActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        ChangePwdActivity.this.finish();
                    }

                    @Override
                    public void onError(String error, int code) {
                        Toast.makeText(ChangePwdActivity.this,
                                error == null ? "修改密码失败" : error,
                                Toast.LENGTH_SHORT).show();
                    }
                });
        // Logged as soon as the request is sent, before its result arrives, so it counts attempts
        // whether they succeed or not.
        MobclickAgent.onEvent(this, "ChangePasswordEvent");

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd under the same page name in onPause, so the page's visible time is
        // measured between them.
        MobclickAgent.onPageStart("更改密码");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onEvent(ActivityEvent event) {

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("更改密码");
        MobclickAgent.onPause(this);
    }
}
