/*
 * Edits the current account's nickname and description. initViews fills both fields from the
 * stored account info, and either the confirm button or the title bar's save text runs
 * SaveListener.onClick. That handler rejects a blank trimmed nickname and otherwise sends both
 * trimmed values. On success the returned info replaces the account's, RESULT_OK is set and the
 * screen closes; on error only the message is shown.
 */
package com.ralmenia.linglong.app;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.BaseActivity;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.UserApi;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.UserInfoDetail;
import com.ralmenia.linglong.utils.ToastUtils;

/**
 * Screen for editing my nickname and description; saving sends them and keeps the answer in the
 * account. The title bar's "保存" acts as the confirm button.
 */
public class EditAccountInfoActivity extends BaseActivity {
    private View confirmButton;
    private EditText nameInput;
    private EditText descriptionInput;

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_account_info;
    }

    @Override
    public void initViews() {
        setTitleText("编辑资料");
        setRightText("保存");
        setRightClickListener(new TitleSaveClick());
        nameInput = (EditText) findViewById(R.id.et_nickname);
        descriptionInput = (EditText) findViewById(R.id.et_description);
        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new SaveListener());
        UserInfoDetail info = Account.getAccount().getInfo();
        // With no stored info both fields stay empty, and the user types them from scratch.
        if (info != null) {
            nameInput.setText(info.getName());
            descriptionInput.setText(info.getDescription());
        }
    }

    /**
     * One object is both the click handler and the response callback, so the answer to the request
     * it sends comes back to the same instance.
     */
    private class SaveListener implements View.OnClickListener, IResponseCallback<UserInfoDetail> {
        @Override
        public void onClick(View v) {
            String name = nameInput.getText().toString().trim();
            // Trimming comes first, so a nickname of only spaces counts as empty and no request is
            // sent; the description may be empty.
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show("昵称不能为空");
                return;
            }
            UserApi.updateInfo(name, descriptionInput.getText().toString().trim(), this);
        }

        @Override
        public void onSuccess(UserInfoDetail info) {
            Account.getAccount().updateInfo(info);
            ToastUtils.show("保存成功");
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onError(String message, int code) {
            ToastUtils.show(message);
        }
    }

    /**
     * Forwards the click to confirmButton so both views run the same confirm handling.
     */
    private class TitleSaveClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            NBSEventTrace.onClickEvent(view);
            confirmButton.performClick();
        }
    }
}
