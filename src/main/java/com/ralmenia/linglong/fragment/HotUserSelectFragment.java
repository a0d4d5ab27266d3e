/*
 * Lets the user pick from recommended users, which arrive as JSON in the EXTRA_HOT_USERS argument,
 * and follow them all in one batch. initView parses the JSON with Gson. Only when the list is
 * non-empty does it set up the title, the grid backed by SelectableUserAdapter and the complete
 * button. The complete button runs followSelected, which either goes straight to
 * FollowDoneFragment or sends one batch follow request first. On a successful request it also
 * sends a local broadcast.
 */
package com.ralmenia.linglong.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.adapter.SelectableUserAdapter;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.UserApi;
import com.ralmenia.linglong.model.BaseResponse;
import com.ralmenia.linglong.model.HotUser;
import com.ralmenia.linglong.model.UserInfoDetail;
import com.ralmenia.linglong.utils.AnalyticsTracker;
import com.ralmenia.linglong.widget.CommonDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HotUserSelectFragment extends BaseFragment implements View.OnClickListener, SelectableUserAdapter.OnSelectionChangeListener {

    private GridView gridView;
    private SelectableUserAdapter adapter;
    private List<HotUser> hotUsers;
    /**
     * Argument key for the hot-user JSON. RecommendUserFragment uses the same key string.
     */
    public static final String EXTRA_HOT_USERS = "EXTRA_HOT_USERS";
    /**
     * Action of the local broadcast sent after a successful batch follow. RecommendUserFragment
     * sends the identical action.
     */
    public static final String ACTION_NEW_FOLLOWING = "ACTION_NEW_FOLLOWING";

    private ProgressDialog progressDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_hot_users;
    }

    @Override
    public void initView(View view) {
        String hotuserJson = getArguments().getString(EXTRA_HOT_USERS);

        // Any failure while parsing is caught, including a null response or a null result, and
        // leaves hotUsers null.
        try {
            Gson gson = new Gson();

            // The anonymous subclass keeps the generic type so that Gson can build
            // BaseResponse<HotUser.HotUsers> and not untyped maps.
            Type type = new TypeToken<BaseResponse<HotUser.HotUsers>>() {
            }.getType();

            BaseResponse<HotUser.HotUsers> response = gson.fromJson(hotuserJson, type);
            hotUsers = response.getResult().getHotusers();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no users, none of the title, the grid adapter or the complete listener is set up,
        // so the button does nothing.
        if (hotUsers != null && !hotUsers.isEmpty()) {
            TextView tvTitle = (TextView) view.findViewById(R.id.titlebar_title);
            tvTitle.setText("推荐用户");
            tvTitle.setVisibility(View.VISIBLE);

            gridView = (GridView) view.findViewById(R.id.hot_user_list);

            adapter = new SelectableUserAdapter(activity, this);
            adapter.setData(hotUsers);
            gridView.setAdapter(adapter);
            view.findViewById(R.id.btn_complete).setOnClickListener(this);
        }
    }


    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId()) {
            case R.id.btn_complete:
                followSelected();

                break;
            default:
                break;
        }
    }

    /**
     * Ids are joined with commas, and the loop breaks at the last index before a comma is added.
     * For ids 4, 9 and 12 this gives "4,9,12". Passes that continue past that break also record a
     * follow event with the followee id.
     */
    private void followSelected() {
        //推荐用户按钮点击统计
        AnalyticsTracker.getInstance().trackEvent("tuijian_user_click", null);
        ArrayList<UserInfoDetail> selected = adapter.getSelectedUsers();

        // With nothing selected, no request is sent and the user moves on to FollowDoneFragment,
        // the same place a successful follow leads to.
        if (selected.size() == 0) {
            //没有选择的人
            start(new FollowDoneFragment());
            return;
        }

        StringBuilder ids = new StringBuilder();

        for (int i = 0; i < selected.size(); i++) {

            if (selected.get(i) != null) {
                ids.append(selected.get(i).getId());

                if (i == selected.size() - 1) {
                    break;
                }

                ids.append(",");
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("followee_id", String.valueOf(selected.get(i).getId()));
            AnalyticsTracker.getInstance().trackEvent("follow", map, "注册成功之后");
        }

        // The loading dialog is shown before the call, and both callbacks dismiss it before doing
        // anything else.
        showLoadingDialog();

        UserApi.setBatchRelationship(ids.toString(), "1", new IResponseCallback<Object>() {

            @Override
            public void onSuccess(Object jsonDataArray) {
                // Success moves on to FollowDoneFragment and broadcasts ACTION_NEW_FOLLOWING
                // through LocalBroadcastManager, so receivers in the same process hear about the
                // new follows.
                dismissLoadingDialog();
                Toast.makeText(LinglongApplication.getInstance(), "关注成功", Toast.LENGTH_SHORT).show();

                start(new FollowDoneFragment());

                LocalBroadcastManager.getInstance(LinglongApplication.getInstance()).sendBroadcast(new Intent(ACTION_NEW_FOLLOWING));
            }

            @Override
            public void onError(String message, int errorCode) {
                // An error keeps the user on this screen with the selection unchanged, so they can
                // tap complete again. A null message is replaced by a generic text.
                dismissLoadingDialog();

                if (message == null) {
                    message = "出现错误";
                }

                Toast.makeText(LinglongApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void checkSelection() {
        if (adapter.getSelectedUsers().size() == 0) {
        }
    }


    /**
     * Returning true consumes every back press, so back never leaves this screen and only shows
     * the tip dialog. The complete button is the only way forward.
     */
    @Override
    public boolean onBackPressedSupport() {
        CommonDialog.showTip(activity, "关注社区达人，开心玩转\n社区");
        return true;
    }
}
