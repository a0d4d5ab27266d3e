/*
 * Shows recommended users, parsed from JSON in the EXTRA_HOT_USERS argument, in a two-column
 * staggered grid where a tap on a card selects or deselects that user. The title-bar next button
 * calls followSelectedUsers. It pops this fragment at once when nothing is chosen; otherwise it
 * sends one batch follow request and pops after success, also broadcasting ACTION_NEW_FOLLOWING.
 * The fragment and RecommendUserAdapter share selectedUsers: the adapter reads it to draw check
 * icons and changes it on taps, and the fragment reads it to build the request.
 */
package com.ralmenia.linglong.fragment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.adapter.UserCheckAdapter;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.UserApi;
import com.ralmenia.linglong.model.BaseResponse;
import com.ralmenia.linglong.model.RecommendUserResp;
import com.ralmenia.linglong.model.UserInfoDetail;
import com.ralmenia.linglong.utils.AnalyticsTracker;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.CommonUtils;
import com.ralmenia.linglong.widget.CommonDialog;
import com.ralmenia.linglong.widget.SpaceItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecommendUserFragment extends BaseFragment implements View.OnClickListener, UserCheckAdapter.OnUserCheckListener {

    private RecyclerView recyclerView;
    /**
     * Parsed from the argument JSON and left null when parsing fails. onBackPressedSupport also
     * reads it to decide whether back is consumed.
     */
    private List<UserInfoDetail> users;
    /**
     * Same key and action strings as HotUserSelectFragment. Its broadcast carries no extras, so a
     * receiver cannot tell which screen sent it.
     */
    public static final String EXTRA_HOT_USERS = "EXTRA_HOT_USERS";
    public static final String ACTION_NEW_FOLLOWING = "ACTION_NEW_FOLLOWING";

    /**
     * Changed by the adapter's tap handler and read when next is pressed. Membership goes through
     * contains and remove, so it follows UserInfoDetail's equals.
     */
    public ArrayList<UserInfoDetail> selectedUsers = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_hotuser_recommend;
    }

    @Override
    public void initView(View view) {
        String hotuserJson = getArguments().getString(EXTRA_HOT_USERS);

        // A failed parse is caught and leaves users null. Then no title, next button or grid is
        // set up, and back is let through.
        try {
            Gson gson = new Gson();

            Type type = new TypeToken<BaseResponse<RecommendUserResp>>() {
            }.getType();

            BaseResponse<RecommendUserResp> recommendUserResp = gson.fromJson(hotuserJson, type);
            users = recommendUserResp.getResult().getUsers();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (users != null && !users.isEmpty()) {
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_name);
            tvTitle.setText("关注社区达人");
            tvTitle.setVisibility(View.VISIBLE);

            // The next button exists only when there are users, and it routes to this fragment's
            // onClick.
            TextView next = (TextView) view.findViewById(R.id.tv_right);
            next.setText("下一步");
            next.setVisibility(View.VISIBLE);
            next.setTextColor(getResources().getColor(R.color.linglong_vi_color));
            next.setOnClickListener(this);
            //隐藏左上角回退按钮
            view.findViewById(R.id.iv_back).setVisibility(View.GONE);

            recyclerView = (RecyclerView) view.findViewById(R.id.rv_layout);

            // Two vertical columns, with an 8dp space given to SpaceItemDecoration between the
            // cards.
            StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(activity, 0);
            spaceItemDecoration.setSpace(AppUtils.dpToPx(activity, 8));
            recyclerView.addItemDecoration(spaceItemDecoration);
            recyclerView.setLayoutManager(manager);

            // The adapter keeps the same users list instance that is parsed above.
            RecommendUserAdapter adapter = new RecommendUserAdapter(users);
            recyclerView.setAdapter(adapter);
        }
    }


    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId()) {
            case R.id.tv_right:
                followSelectedUsers();

                break;
            default:
                break;
        }
    }

    /**
     * Reads selectedUsers directly, so the request includes every toggle made up to the moment of
     * the tap.
     */
    private void followSelectedUsers() {
        ArrayList<UserInfoDetail> selected = selectedUsers;

        // With nothing selected, no request is sent and the user goes straight to the main tabs
        // (MainFragment, which opened this page, so it is popped back to).
        if (selected == null || selected.size() == 0) {
            //没有选择的人
            pop();
            return;
        }

        // Ids are joined with commas, and the loop breaks at the last index before a comma: ids 2
        // and 5 give "2,5". Passes that continue past that break record a follow event with the
        // followee id.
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

        // The loading dialog is shown before the call, and both callbacks dismiss it first.
        showLoadingDialog();

        UserApi.setBatchRelationship(ids.toString(), "1", new IResponseCallback<Object>() {

            @Override
            public void onSuccess(Object jsonDataArray) {
                dismissLoadingDialog();
                Toast.makeText(LinglongApplication.getInstance(), "关注成功", Toast.LENGTH_SHORT).show();

                // Success leaves the page the same way an empty selection does, by popping, and
                // then broadcasts ACTION_NEW_FOLLOWING locally.
                pop();

                LocalBroadcastManager.getInstance(LinglongApplication.getInstance()).sendBroadcast(new Intent(ACTION_NEW_FOLLOWING));
            }

            @Override
            public void onError(String message, int errorCode) {
                // An error keeps the page and selectedUsers unchanged, so tapping next sends the
                // same ids again.
                dismissLoadingDialog();

                if (message == null) {
                    message = "出现错误";
                }

                Toast.makeText(LinglongApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onNextPressed() {
    }

    /**
     * Binds each user into a card, its checker icon showing whether the user is in selectedUsers.
     * Tapping a card adds the user to selectedUsers or removes them, and swaps the icon to match.
     */
    private class RecommendUserAdapter extends RecyclerView.Adapter<RecommendUserAdapter.UserViewHolder> {
        /**
         * The same list instance as the fragment's users field.
         */
        private List<UserInfoDetail> users;

        public RecommendUserAdapter(List<UserInfoDetail> users) {
            this.users = users;
        }

        @Override
        public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(activity).inflate(R.layout.item_hotuser_layout, parent, false);
            return new UserViewHolder(v);
        }

        @Override
        public void onBindViewHolder(UserViewHolder viewHolder, int position) {
            final UserInfoDetail user = users.get(position);
            viewHolder.nameView.setText(user.getName());
            // The avatar URL is the image base URL plus head_img, with a fixed query string added
            // after the path.
            Glide.with(activity).load(AppUtils.getImageBaseUrl() + user.getHead_img() + "?imageView2/1/w/160/q/50").into(viewHolder.avatarView);
            viewHolder.contentView.setText(user.getDescription());
            ((ImageView) viewHolder.itemView.findViewById(R.id.user_checker)).setImageResource(
                    selectedUsers.contains(user) ? R.drawable.hot_user_checked : R.drawable.hot_user_unchecked);
            // The tap flips only the checker icon of the tapped view. Because the icon is also set
            // from selectedUsers on every bind, reused cells never keep another user's check
            // state.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    if (selectedUsers.contains(user)) {
                        selectedUsers.remove(user);
                        ImageView checker = (ImageView) v.findViewById(R.id.user_checker);
                        checker.setImageResource(R.drawable.hot_user_unchecked);
                    } else {
                        selectedUsers.add(user);
                        ImageView checker = (ImageView) v.findViewById(R.id.user_checker);
                        checker.setImageResource(R.drawable.hot_user_checked);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Never called on a null list, because the adapter is only created after users proved
            // non-empty.
            return users.size();
        }

        /**
         * The checker icon is not held here, so bind and click look it up with findViewById each
         * time.
         */
        public class UserViewHolder extends RecyclerView.ViewHolder {
            ImageView avatarView;
            TextView nameView;
            TextView contentView;

            public UserViewHolder(View itemView) {
                super(itemView);
                avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                contentView = (TextView) itemView.findViewById(R.id.tv_content);
            }
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // With users to pick, consumes the back press and only shows a tip, so back never leaves
        // this step; with none, the empty step is left.
        if (users == null || users.isEmpty()) {
            return false;
        }
        CommonDialog.showTip(activity, "关注社区达人，开心玩转\n社区");
        return true;
    }

}
