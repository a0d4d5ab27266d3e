package com.ralmenia.linglong.app;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.UserApi;
import com.ralmenia.linglong.fragment.HotUserSelectFragment;
import com.ralmenia.linglong.model.BaseResponse;
import com.ralmenia.linglong.model.HotUser;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.ToastUtils;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * The hot users offered to follow, as a screen of its own: loads them, reads the answer with its
 * type token and shows them in the hot-user picker (HotUserSelectFragment, which follows the ones
 * picked); with nobody to offer it says so and closes.
 */
public class HotUserActivity extends SupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_ll);
        if (savedInstanceState == null) {
            UserApi.getHotUserList(new HotUsersCallback());
        }
    }

    private void showHotUsers(String body) {
        // type token carrying the generic response type for parsing
        // Subclassing instead of instantiating keeps the full generic type in the class signature.
        BaseResponse<HotUser.HotUsers> resp = new Gson().fromJson(body, new TypeToken<BaseResponse<HotUser.HotUsers>>() {
        }.getType());
        if (resp.getResult() == null || resp.getResult().getHotusers() == null
                || resp.getResult().getHotusers().isEmpty()) {
            ToastUtils.show(getString(R.string.label_no_user));
            finish();
            return;
        }
        HotUserSelectFragment fragment = new HotUserSelectFragment();
        Bundle args = new Bundle();
        args.putString(HotUserSelectFragment.EXTRA_HOT_USERS, body);
        fragment.setArguments(args);
        loadRootFragment(R.id.fl_container, fragment);
    }

    private class HotUsersCallback implements IResponseCallback<String> {
        @Override
        public void onSuccess(String body) {
            showHotUsers(body);
        }

        @Override
        public void onError(String message, int code) {
            ToastUtils.show(message);
            if (code == -10002) {
                AppUtils.gotoLogin(HotUserActivity.this);
            }
            finish();
        }
    }
}
