/*
 * Shows my account info from the locally kept Account at once, then asks the server for it, stores
 * the answer in Account and shows it again. Tapping the info row or the phone row opens the editor
 * or the phone-binding screen for a result. Coming back with RESULT_OK redraws from Account, so
 * only what those screens stored in Account appears.
 */
package com.ralmenia.linglong.app;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenia.linglong.BaseActivity;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.UserApi;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.UserInfo;
import com.ralmenia.linglong.model.UserInfoDetail;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.ImageLoader;

/**
 * Screen of my account info: head image, nickname and description (which open the editor) and
 * the phone (which opens the phone binding). Shows the kept info, then the server's.
 */
public class AccountInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * onActivityResult does not check the request code, so these values only tell the two launches
     * apart.
     */
    private static final int REQUEST_EDIT = 1;
    private static final int REQUEST_BIND_PHONE = 2;

    @Override
    public int getLayoutId() {
        return R.layout.activity_account_info;
    }

    @Override
    public void initViews() {
        setTitleText("账号信息");
        findViewById(R.id.rl_info).setOnClickListener(this);
        findViewById(R.id.rl_phone).setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Drawing the kept info first fills the screen before the network answer arrives.
        showInfo();
        UserApi.getMyInfo(new IResponseCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                Account.getAccount().updateInfo(userInfo.getUserInfo());
                showInfo();
            }

            @Override
            public void onError(String message, int code) {
                // Code -10002 sends the user to log in; other errors leave the kept info shown
                // without a message.
                if (code == -10002) {
                    AppUtils.gotoLogin(AccountInfoActivity.this);
                }
            }
        });
    }

    private void showInfo() {
        UserInfoDetail info = Account.getAccount().getInfo();
        // With no info kept yet, the views keep their layout defaults until getMyInfo answers.
        if (info == null) {
            return;
        }
        // The head image path is relative and is joined to the image base URL.
        ImageLoader.loadImage(this, AppUtils.getImageBaseUrl() + info.getHead_img(), (ImageView) findViewById(R.id.iv_head));
        ((TextView) findViewById(R.id.tv_account_name)).setText(info.getName());
        ((TextView) findViewById(R.id.tv_account_description)).setText(info.getDescription());
        ((TextView) findViewById(R.id.tv_account_phone)).setText(TextUtils.isEmpty(info.getPhone()) ? "未绑定" : info.getPhone());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_info) {
            startActivityForResult(new Intent(this, EditAccountInfoActivity.class), REQUEST_EDIT);
        } else if (v.getId() == R.id.rl_phone) {
            startActivityForResult(new Intent(this, BindPhoneActivity.class), REQUEST_BIND_PHONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK redraws; a cancelled child screen leaves this one as is.
        if (resultCode == RESULT_OK) {
            showInfo();
        }
    }
}
