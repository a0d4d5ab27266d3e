/*
 * Shows a three-column grid of ranked users returned by the HOTUSER_LATELY request, with a header
 * line that explains the ranking. setFilter stores listType and tagId, and loadData reads them, so
 * set the filter before the fragment becomes visible. Both a visibility change and a
 * pull-to-refresh call loadData, which sends the request through sendRequest. onDataLoaded then
 * refills the shared users list, builds the adapter and header on the first result, and only
 * notifies the adapter after that. Two SwipeRefreshLayouts take turns on screen: the empty one
 * spins until a non-empty result arrives, and then the list one replaces it.
 */
package com.ralmenia.linglong.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.adapter.BaseCommodityAdapter;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.UserApi;
import com.ralmenia.linglong.api.protocal.ApiType;
import com.ralmenia.linglong.api.protocal.Request;
import com.ralmenia.linglong.api.protocal.RequestParams;
import com.ralmenia.linglong.event.OpenFragmentEvent;
import com.ralmenia.linglong.model.HotUserMasterResponse;
import com.ralmenia.linglong.model.Label;
import com.ralmenia.linglong.model.UserInfoDetail;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.CommonUtils;
import com.ralmenia.linglong.utils.ImageLoader;
import com.ralmenia.linglong.utils.ToastUtils;
import com.ralmenia.linglong.widget.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HotUserListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	private RecyclerView recyclerView;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Wraps the empty view. It is visible and spinning from initView until a request returns at
	 * least one user, and it comes back whenever a response has no users.
	 */
	private SwipeRefreshLayout emptyRefreshLayout;
	private View emptyView;
	private HotUserAdapter adapter;

	//Label id
	private int tagId;
	/**
	 * Backing list passed to the adapter. onDataLoaded clears and refills this same object in
	 * place, so the adapter built on the first result always sees current data.
	 */
	private List<UserInfoDetail> users;
	private static final String defaultText = "得赞数排序，每天更新一次";

	private TextView footerText;
	private View footerLoadingView;
	/**
	 * 0 ranks users within the label tagId and is sent as type 3. 1 and 2 are sent as the request
	 * type with tag -1, and they pick the past-7-days and all-time header texts.
	 */
	private int listType;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_base_recyclerview_layout;
	}

	@Override
	protected void initView(View view) {
		LinglongApplication.getInstance().trackPage("全部达人列表页");
		recyclerView = (RecyclerView)view.findViewById(R.id.rv_layout);
		recyclerView.setHasFixedSize(true);
		refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.nssr_layout);
		emptyRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.srl_emptyView);
		emptyView = view.findViewById(R.id.v_emptyView);

		// The list layout stays hidden until onDataLoaded receives a non-empty list, so the empty
		// layout is what the user sees first.
		refreshLayout.setVisibility(View.GONE);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorScheme(R.color.linglong_vi_color);

		// Posted to the view's queue instead of being called directly, so the spinner turns on
		// after the view is attached. It spins until onDataLoaded or onDataFailed stops it.
		emptyRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				emptyRefreshLayout.setRefreshing(true);
			}
		});

		emptyRefreshLayout.setOnRefreshListener(this);
		emptyRefreshLayout.setColorScheme(R.color.linglong_vi_color);

		View footerView = activity.getLayoutInflater().inflate(R.layout.footer_no_more_content, null);
		footerView.setBackgroundColor(Color.parseColor("#F2F2F2"));
		footerText = (TextView)footerView.findViewById(R.id.footer_text);
		footerLoadingView = footerView.findViewById(R.id.loading);

		// One header is declared to the divider decoration, which matches the single header text
		// view that onDataLoaded adds in front of the grid cells.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3);
		recyclerView.setLayoutManager(gridLayoutManager);
		DividerDecoration itemDecoration = new DividerDecoration(2, "#F2F2F2", AppUtils.dpToPx(activity, 5), AppUtils.dpToPx(activity, 8), AppUtils.dpToPx(activity, 8));
		itemDecoration.setHeaderCount(1);
		recyclerView.addItemDecoration(itemDecoration);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Glide requests are paused while the list scrolls and resumed once it settles, so
				// images are not fetched and decoded during a fling.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					// 页面已销毁时不再恢复图片加载
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
						return;
					}

					Glide.with(activity).resumeRequests();
				} else {
					Glide.with(activity).pauseRequests();
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});

	}

	/**
	 * Every time the fragment becomes visible, for example when its page is selected again, a
	 * fresh load is sent, so returning to the page refetches the list.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {
			loadData();
		}
	}

	/**
	 * The list is cleared and both spinners are stopped before the response is examined, so these
	 * happen whatever the result is. Only HOTUSER_LATELY responses are handled. A response is
	 * treated as empty when it, its result or its users list is null, or when the list has no
	 * entries.
	 */
	@Override
	public void onDataLoaded(Request request) {
		if (users != null) {
			users.clear();
		}
		refreshLayout.setRefreshing(false);
		emptyRefreshLayout.setRefreshing(false);

		if (request.getApi() == ApiType.HOTUSER_LATELY) {
			emptyRefreshLayout.setVisibility(View.GONE);
			HotUserMasterResponse hotUserMasterResponse = (HotUserMasterResponse)request.getData();

			if (hotUserMasterResponse != null && hotUserMasterResponse.result != null && hotUserMasterResponse.result.users != null && hotUserMasterResponse.result.users.size() > 0) {

				if (users == null) {
					users = new ArrayList<>();
				}

				users.addAll(hotUserMasterResponse.result.users);

				// The header is built only together with the adapter, so its text is fixed by the
				// filter and labels as they were on the first non-empty result. Later loads keep
				// that header.
				if (adapter == null) {
					adapter = new HotUserAdapter(activity, users);

					TextView textView = new TextView(activity);
					textView.setTextColor(Color.parseColor("#999999"));
					textView.setGravity(Gravity.CENTER);
					textView.setTextSize(14);
					// Types 1 and 2 get fixed texts. Otherwise the text names the label whose id
					// equals tagId: with tagId 5 and a label of id 5, that label's name goes into
					// the past-7-days sentence. If no label matches, the header has no text.
					if (listType == 1) {
						textView.setText("以过去7天得赞数排序，每天更新一次");
					} else if (listType == 2) {
						textView.setText("以历史得赞数排序，每天更新一次");
					} else {
						List<Label> categories = LinglongApplication.getInstance().getLabels();

						if (categories != null) {
							for (int i = 0; i < categories.size(); i++) {
								if (categories.get(i).getId() == tagId) {
									textView.setText("以过去7天" + categories.get(i).getName() + "分类得赞数排序，每天更新一次");
									break;
								}
							}
						} else {
							// With no labels in the application yet, a label load is started and
							// this header keeps no text. Because the header is built once, it
							// stays that way for this adapter even after the labels arrive.
							LinglongApplication.getInstance().loadLabels();
							onLabelsMissing();
						}
					}
					textView.setTop(AppUtils.dpToPx(activity, 8));
					adapter.addHeaderView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					recyclerView.setAdapter(adapter);
				} else {
					// The adapter already holds the users object that was refilled above, so a
					// data-set notification is enough.
					adapter.notifyDataSetChanged();
				}
				refreshLayout.setVisibility(View.VISIBLE);
			} else {
				// An empty response swaps back to the empty layout, whose pull-to-refresh also
				// calls onRefresh.
				refreshLayout.setVisibility(View.GONE);
				emptyRefreshLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Whichever layout is showing stays. Only the spinners are stopped after the base class
	 * handles the failure.
	 */
	@Override
	protected void onDataFailed(Request request) {
		super.onDataFailed(request);
		refreshLayout.setRefreshing(false);
		emptyRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onRefresh() {
		loadData();
	}

	/** The labels were not loaded yet: this load's header goes without the label's name. */
	private void onLabelsMissing() {
		AppUtils.logDebug(tag, "labels not loaded yet; header without the label name");
	}

	/**
	 * A nonzero listType sends that type with tag -1. Otherwise type 3 is sent with the current
	 * tagId, so setFilter(0, 7) gives type 3 and tag 7.
	 */
	private void loadData() {

		RequestParams params = new RequestParams();
		if (listType != 0) {
			params.put("tag", -1);
			params.put("type", listType);
		} else {
			params.put("type", 3);
			params.put("tag", tagId);
		}
		sendRequest(ApiType.HOTUSER_LATELY, params);
	}

	/**
	 * Only stores the values. They apply on the next loadData, and the header reflects whatever
	 * values were set when the adapter was first created.
	 */
	public void setFilter(int type, int tag) {
		listType = type;
		tagId = tag;
	}

	/**
	 * Binds each user to a cell built from item_main_recommend_user, with its views held in
	 * HotUserViewHolder.
	 */
	private class HotUserAdapter extends BaseCommodityAdapter<UserInfoDetail> {

		public HotUserAdapter(Context context, List<UserInfoDetail> list) {
			super(context, list, R.layout.item_main_recommend_user);
		}

		@Override
		public BaseViewHolder createViewHolder(ViewGroup parent, int viewType, View itemView) {
			return new HotUserViewHolder(itemView, this);
		}

		@Override
		public void bindViewHolder(final BaseViewHolder holder, final UserInfoDetail userInfoDetail, int position, int type) {
			final HotUserViewHolder hotUserViewHolder = (HotUserViewHolder)holder;
			hotUserViewHolder.nameView.setText(userInfoDetail.getName());
			hotUserViewHolder.goodCountView.setText(String.valueOf(userInfoDetail.getUp_count()));
			hotUserViewHolder.hotCountView.setText(String.valueOf(userInfoDetail.getHot_count()));
			// Opens the user's profile by posting an OpenFragmentEvent that carries a
			// UserInfoFragment, whose arguments hold extra_user_id. Whatever subscribes to that
			// event does the navigation.
			hotUserViewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTrace.onClickEvent(v);
					UserInfoFragment userInfoFragment = new UserInfoFragment();
					Bundle args = new Bundle();
					args.putInt("extra_user_id", userInfoDetail.getId());
					userInfoFragment.setArguments(args);

					EventBus.getDefault().post(new OpenFragmentEvent(userInfoFragment));
				}
			});
			ImageLoader.loadImage(getContext(), userInfoDetail.getHead_img(), hotUserViewHolder.avatarView, R.drawable.me_head_big);
			String friendType = TextUtils.isEmpty(userInfoDetail.getFriend_type()) ? "0" : userInfoDetail.getFriend_type();
			// friend_type is a numeric string. 1 and 3 disable the follow button; any other value
			// enables it with a follow action. An empty value counts as 0, no relation, so a
			// reused cell never keeps the previous user's state and listener.
			int relation = Integer.parseInt(friendType);
			// parseInt throws NumberFormatException if friend_type is neither empty nor a whole
			// number.
			if (relation == 1 || relation == 3) {
				hotUserViewHolder.attentionView.setEnabled(false);
			} else {
				hotUserViewHolder.attentionView.setEnabled(true);
				hotUserViewHolder.attentionView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						NBSEventTrace.onClickEvent(view);
						// Only a logged-in user sends the request. The button is disabled before
						// the call so that more taps send no second request, and neither callback
						// enables it again.
						if (AppUtils.checkLogin(activity)) {
							hotUserViewHolder.attentionView.setEnabled(false);
							// Relationship value "1" is the same value both selection fragments
							// send for batch follows.
							UserApi.setRelationship("" + userInfoDetail.getId(), "1", new IResponseCallback<Object>() {
								@Override
								public void onSuccess(Object jsonDataArray) {
									ToastUtils.show("关注成功");
								}

								@Override
								public void onError(String message, int errorCode) {
									ToastUtils.show(message);
								}
							});
						}
					}
				});
			}
		}
	}

	/**
	 * Looks up the cell's views once per holder, so binds do not repeat findViewById.
	 */
	private class HotUserViewHolder extends BaseCommodityAdapter.BaseViewHolder {

		public ImageView avatarView;
		public TextView nameView;
		public ImageView attentionView;
		public TextView goodCountView;
		public TextView hotCountView;

		public HotUserViewHolder(View itemView, BaseCommodityAdapter adapter) {
			super(itemView, adapter);
			avatarView = (ImageView)itemView.findViewById(R.id.hiv_avatar);
			nameView = (TextView)itemView.findViewById(R.id.tv_name);
			attentionView = (ImageView)itemView.findViewById(R.id.iv_attention);
			goodCountView = (TextView)itemView.findViewById(R.id.tv_good_count);
			hotCountView = (TextView)itemView.findViewById(R.id.tv_hot_count);
		}
	}
}
