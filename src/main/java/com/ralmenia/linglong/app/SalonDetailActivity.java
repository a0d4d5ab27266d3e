/*
 * Shows one salon: a header filled from the salon detail (creator, title, type, label, counts and
 * a body of text and image blocks parsed from JSON), then a paged list of posts that can be sorted
 * by hot or latest and filtered through a popup. Requests go out through SalonService,
 * ReportService and PostService and answer into callback fields. Those callbacks write shared
 * state (salonDetail, hotPosts, replyPosts, commodityResult) and then rebind views, so salonDetail
 * stays null until the first detail response arrives. onCreate builds helpers and views before it
 * reads the salon id and starts any load. Favorites, sharing, reporting, deletion, a first-run
 * guide overlay and shopping entry points are handled here too, and a local post-deletion receiver
 * is registered in onCreate and removed in onDestroy.
 */
package com.ralmenia.linglong.app;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.ReportReasons;
import com.ralmenia.linglong.adapter.PostAdapter;
import com.ralmenia.linglong.api.EventLogger;
import com.ralmenia.linglong.api.PostService;
import com.ralmenia.linglong.api.ReportService;
import com.ralmenia.linglong.api.ResultCallback;
import com.ralmenia.linglong.api.SalonService;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.ActLikeResponse;
import com.ralmenia.linglong.model.Content;
import com.ralmenia.linglong.model.PermissionResponse;
import com.ralmenia.linglong.model.Post;
import com.ralmenia.linglong.model.PostList;
import com.ralmenia.linglong.model.Result;
import com.ralmenia.linglong.model.Salon;
import com.ralmenia.linglong.model.SalonDetail;
import com.ralmenia.linglong.model.ShareContent;
import com.ralmenia.linglong.model.UserInfoDetail;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.ImagePreviewHelper;
import com.ralmenia.linglong.utils.ImageUtils;
import com.ralmenia.linglong.utils.PrefsUtils;
import com.ralmenia.linglong.utils.ShareHelper;
import com.ralmenia.linglong.utils.ShareDialog;
import com.ralmenia.linglong.widget.PermissionDialog;
import com.ralmenia.linglong.widget.RoundedCornersTransform;
import com.ralmenia.linglong.widget.TiledImageLoader;
import com.ralmenia.linglong.widget.TiledImageVIew;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is itself the listener for refresh, clicks, popup dismissal, radio-group changes
 * and the share dialog, so those callbacks all arrive on this instance and branch on view or group
 * ids.
 */
@Deprecated
public class SalonDetailActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener, PopupWindow.OnDismissListener, RadioGroup.OnCheckedChangeListener,
		ShareDialog.ShareListener {
	private static final String TAG = SalonDetailActivity.class.getSimpleName();

	/**
	 * Extra holding the salon id as an int; readSalonIdFromIntent reads it once and uses 0 when it
	 * is absent.
	 */
	public static final String EXTRA_SALON_ID = "extra_salon_id";
	/**
	 * Extra read as a string on every scroll; only the value "1" lets the top title layout appear
	 * after the header has scrolled past.
	 */
	public static final String EXTRA_SALON_ = "extra_salon_";

	/**
	 * Actions sent through the application's LocalBroadcastManager after a delete or a favorite
	 * change.
	 */
	public static final String ACTION_SALON_DELETED = "ACTION_SALON_DELETED";
	public static final String ACTION_SALON_FAV_CHANGED = "ACTION_SALON_FAV_CHANGED";
	/**
	 * Request codes matched in onActivityResult, where each code picks which data gets reloaded.
	 */
	public static final int REQUEST_CODE_EDIT_SALON = 1;
	public static final int REQUEST_CODE_TAKE_PART = 2;
	public static final int REQUEST_CODE_FOLDED_POST = 3;
	public static final int REQUEST_CODE_COMMENT = 4;
	public static final String SIGN_URL = "kdt.items.inventory.get";
	private ListView listView;
	private LinearLayout titleLayout;
	private LinearLayout contentLayout;
	private LinearLayout headerView;
	private RelativeLayout titleBackground;
	private ImageView bgImage;
	private ImageView createrHead;
	private TextView createrName;
	private TextView titleView;
	private TextView typeView;
	private TextView labelView;
	private TextView favCountView;
	private TextView takePartCountView;
	private View footerView;
	private TextView footerText;
	private View loadingView;
	private TextView foldMsgView;
	private View emptyView;
	private TextView titleTextView;
	private ImageView rightImgBtn;
	private ImageView deleteBtn;
	private ImageView shareBtn;
	private ImageView weixinFriendBtn;
	private ImageView weixinBtn;
	private int titleBarHeight;
	/**
	 * Choice from the filter popup (5, 6 or 3 as set in onCheckedChanged), 0 until the user picks
	 * one; it only takes effect when the popup is dismissed.
	 */
	private int filterType;
	private View headerWrapper;
	private ViewGroup rootView;
	private PopupWindow filterPopup;
	private TextView filterView;
	private SwipeRefreshLayout refreshLayout;
	private View myFriendsView;
	private View shareGuideView;
	private View editGuideView;
	private View takePartGuideView;
	private View detailGuideView;
	private RadioButton latestRadio;
	private LinearLayout titleTopLayout;//沙龙标题布局
	private TextView takePartBtn;

	/**
	 * Set from the intent before any request; every service call sends it as a string.
	 */
	private int salonId;
	/**
	 * 0 selects the hot list and hotPostsCallback, 1 selects the latest list and
	 * replyPostsCallback.
	 */
	private int sortType;
	/**
	 * Sent as the size argument of every posts request; starts at 5 and is replaced by filterType
	 * in onDismiss, so it also records the active filter.
	 */
	private int pageSize = 5;

	private SalonDetail salonDetail;
	/**
	 * Commodities for the shopping buttons; null until commodityCallback succeeds, and those
	 * buttons do nothing for a logged-in user while it is null.
	 */
	private Result commodityResult;
	private PostAdapter postAdapter;
	/**
	 * Hot and latest pages are kept apart so switching sort can show a held list without a
	 * request; each grows as later pages are merged in.
	 */
	private PostList hotPosts;
	private PostList replyPosts;
	/**
	 * Set in onScroll when the list end is visible; an idle scroll state with this set triggers
	 * loadMorePosts.
	 */
	private boolean atBottom;
	/**
	 * Screen width minus the editor padding on both sides, passed to ImageUtils.calculateHeight
	 * for content images.
	 */
	private int imageWidth;
	private ShareHelper shareHelper;
	private ImagePreviewHelper previewHelper;
	/**
	 * Content image paths in display order; each content image view's id is its index here, which
	 * is how clicks and downloads find their path.
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>();
	/**
	 * Keyed by list position, holds the last seen height and top of whichever item was first
	 * visible, so computeScrollY can estimate the offset.
	 */
	private SparseArray heightCache = new SparseArray(0);

	ColorStateList linkTextColor;

	/**
	 * A -40dp shift applied to the share guide when the creator also has a delete button in the
	 * title bar.
	 */
	private static final int sGuideRightOffset = AppUtils.dpToPx(LinglongApplication.getInstance(), -40);
	/**
	 * The clicked view's id is its index in imageUrls, so the preview opens on that image with all
	 * content images available.
	 */
	private View.OnClickListener imageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTrace.onClickEvent(v);
			previewHelper.showImages(rootView, imageUrls, v.getId());
		}
	};
	/**
	 * Runs when a content image finishes downloading; only when the viewer created the salon is
	 * the file saved, named by the MD5 of its path.
	 */
	private TiledImageLoader.Listener tiledImageListener = new TiledImageLoader.Listener() {
		@Override
		public void onImageLoaded(File file, TiledImageVIew view) {
			if (salonDetail.getSalon().getCreaterId() == Account.getAccount().getUserid()) {
				String imageUrl = imageUrls.get(view.getId());
				String md5Code = AppUtils.md5(imageUrl);
				AppUtils.saveImageFile(file, md5Code);
			}
		}
	};
	/**
	 * Another screen deleting a post only triggers a fresh detail request with the spinner shown;
	 * the post lists are not reloaded here.
	 */
	private BroadcastReceiver postDeletedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("ACTION_POST_DELETED".equals(intent.getAction())) {
				refreshLayout.setRefreshing(true);
				SalonService.getSalonDetail(String.valueOf(salonId), salonDetailCallback);
			}
		}
	};

	/**
	 * Stores the detail and rebinds the header, owner flag and guides; runs after onCreate, a
	 * refresh, a post deletion or an editor result.
	 */
	private ResultCallback<SalonDetail> salonDetailCallback = new ResultCallback<SalonDetail>() {
		@Override
		public void onSuccess(SalonDetail detail) {
			// isDestroyed exists only from API 17, so older devices skip the check; on newer ones
			// a response that arrives after destruction is ignored.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed()) {
				refreshLayout.setRefreshing(false);
				salonDetail = detail;

				AppUtils.logDebug(TAG, "mSalonDetail:" + salonDetail.getSalon().getCommodity());
				// A commodity value of 1 shows the header's shopping row; any other value hides
				// it.
				if (salonDetail.getSalon().getCommodity() == 1) {
					titleLayout.setVisibility(View.VISIBLE);
				} else {
					titleLayout.setVisibility(View.GONE);
				}

				// The footer message counts folded posts and opens them on tap; with no folded
				// posts it stays hidden.
				int foldCount = salonDetail.getFold_count();
				if (foldCount > 0) {
					foldMsgView.setText(getString(R.string.salon_detail_footer_fold_text, foldCount));
					foldMsgView.setVisibility(View.VISIBLE);
				} else {
					foldMsgView.setVisibility(View.GONE);
				}

				// The adapter gets the owner flag before binding so owner-only post actions follow
				// the latest detail.
				boolean asCreator = salonDetail.getSalon().getCreaterId() == Account.getAccount().getUserid();
				postAdapter.setOwner(asCreator);
				// Binding errors are only printed, so a bad field can leave the header partly
				// bound without crashing the screen.
				try {
					bindSalonDetail();
					updateGuide();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onError(String msg, int code) {
			// Stops the spinner and shows the server message, or a fixed fallback when the message
			// is empty.
			refreshLayout.setRefreshing(false);
			String errorMsg = TextUtils.isEmpty(msg) ? "未知错误" : msg;
			Toast.makeText(SalonDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Merges or replaces pages of the hot list and shows it when hot is the active sort.
	 */
	private ResultCallback<PostList> hotPostsCallback = new ResultCallback<PostList>() {
		@Override
		public void onSuccess(PostList posts) {
			AppUtils.logInfo(TAG, "mSalonHotestPostCallback onSuccess posts.getTotal_count()=" + posts.getTotal_count());
			refreshLayout.setRefreshing(false);

			// The expected next page is one past the held page, or 2 when nothing is held. Holding
			// page 2, a page-3 response is merged and appended; a page-1 response replaces the
			// whole list, as after a refresh or filter change; any other page, such as a repeated
			// page 2, is dropped.
			int curPage = (hotPosts == null ? 1 : hotPosts.getCurrent_page()) + 1;
			if (curPage == posts.getCurrent_page()) {
				List<Post> mergeList = mergePosts(hotPosts, posts.getPost());
				hotPosts.getPost().addAll(mergeList);
				hotPosts.setCurrent_page(posts.getCurrent_page());
			} else if (posts.getCurrent_page() == 1) {
				hotPosts = posts;
			}

			// Only the list for the active sort goes to the adapter; the other response is still
			// kept for a later switch.
			if (sortType == 0) {
				postAdapter.setPosts(hotPosts != null ? hotPosts.getPost() : null);
				postAdapter.notifyDataSetChanged();
				// The empty view lives in the footer and is shown whenever the adapter has no
				// posts.
				if (postAdapter.getCount() > 0) {
					emptyView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onError(String msg, int code) {
			refreshLayout.setRefreshing(false);
			String errorMsg = TextUtils.isEmpty(msg) ? "未知错误" : msg;
			Toast.makeText(SalonDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Same paging rules as hotPostsCallback, applied to the latest list and shown only while
	 * sortType is 1.
	 */
	private ResultCallback<PostList> replyPostsCallback = new ResultCallback<PostList>() {
		@Override
		public void onSuccess(PostList posts) {
			AppUtils.logInfo(TAG, "mSalonReplyPostsCallback onSuccess posts.getTotal_count()=" + posts.getTotal_count());
			refreshLayout.setRefreshing(false);

			int curPage = (replyPosts == null ? 1 : replyPosts.getCurrent_page()) + 1;
			if (curPage == posts.getCurrent_page()) {
				List<Post> mergeList = mergePosts(replyPosts, posts.getPost());
				replyPosts.getPost().addAll(mergeList);
				replyPosts.setCurrent_page(posts.getCurrent_page());
			} else if (posts.getCurrent_page() == 1) {
				replyPosts = posts;
			}
			if (sortType == 1) {
				postAdapter.setPosts(replyPosts != null ? replyPosts.getPost() : null);
				postAdapter.notifyDataSetChanged();
				if (postAdapter.getCount() > 0) {
					emptyView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onError(String msg, int code) {
			refreshLayout.setRefreshing(false);
			String errorMsg = TextUtils.isEmpty(msg) ? "未知错误" : msg;
			Toast.makeText(SalonDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * The button was disabled in toggleFavorite and both outcomes re-enable it; success flips the
	 * local focus flag and icon without refetching the detail.
	 */
	private ResultCallback<ActLikeResponse> favCallback = new ResultCallback<ActLikeResponse>() {
		@Override
		public void onSuccess(ActLikeResponse actLikeResponse) {
			salonDetail.getSalon().setIs_focus(1);
			rightImgBtn.setEnabled(true);
			rightImgBtn.setImageResource(R.drawable.salon_detail_title_cancel_fav);
			Toast.makeText(SalonDetailActivity.this, "收藏成功，你会在首页看到此沙龙最新动态。", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(ACTION_SALON_FAV_CHANGED);
			LocalBroadcastManager.getInstance(LinglongApplication.getInstance()).sendBroadcast(intent);
		}

		@Override
		public void onError(String msg, int code) {
			rightImgBtn.setEnabled(true);
			String errorMsg = TextUtils.isEmpty(msg) ? "未知错误" : msg;
			Toast.makeText(SalonDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Mirror of favCallback: clears the focus flag, restores the add-favorite icon and tells other
	 * screens through the same local broadcast.
	 */
	private ResultCallback<ActLikeResponse> unfavCallback = new ResultCallback<ActLikeResponse>() {
		@Override
		public void onSuccess(ActLikeResponse actLikeResponse) {
			salonDetail.getSalon().setIs_focus(0);
			rightImgBtn.setEnabled(true);
			rightImgBtn.setImageResource(R.drawable.salon_detail_title_fav);
			Intent intent = new Intent(ACTION_SALON_FAV_CHANGED);
			LocalBroadcastManager.getInstance(LinglongApplication.getInstance()).sendBroadcast(intent);
			Toast.makeText(SalonDetailActivity.this, "已取消收藏", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(String msg, int code) {
			rightImgBtn.setEnabled(true);
			String errorMsg = TextUtils.isEmpty(msg) ? "未知错误" : msg;
			Toast.makeText(SalonDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * First visible position from the last onScroll, read by computeScrollY.
	 */
	private int scrollPos = 0;
	/**
	 * Only stores the result for the shopping buttons; a failure leaves commodityResult as it was.
	 */
	private ResultCallback<Result> commodityCallback = new ResultCallback<Result>() {
		@Override
		public void onSuccess(final Result result) {
			commodityResult = result;
		}

		@Override
		public void onError(String msg, int code) {
			if (TextUtils.isEmpty(msg)) {
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salon_detail);
		linkTextColor = getResources().getColorStateList(R.color.link_text_color);
		// shareHelper has to exist before initTitleBar, which asks it whether WEIXIN sharing is
		// available.
		shareHelper = new ShareHelper(this);
		previewHelper = new ImagePreviewHelper(this);
		titleTopLayout = (LinearLayout) findViewById(R.id.ll_title_top_salon_detail);
		titleTopLayout.setOnClickListener(this);
		findViewById(R.id.iv_shopping_top).setOnClickListener(this);
		// Views are created before any request starts, because the callbacks write straight into
		// them.
		initTitleBar();
		initListView();

		// salonId must be read before loadSalonData and loadCommodity, which send it.
		readSalonIdFromIntent();
		imageWidth = LinglongApplication.getInstance().getScreenWidth()
				- (int) getResources().getDimension(R.dimen.editor_image_padding) * 2;
		// The filter popup is built once and reused; its radio group reports to onCheckedChanged
		// and its dismissal to onDismiss.
		View filterLayout = getLayoutInflater().inflate(R.layout.salon_detail_filter_popup, null);
		myFriendsView = filterLayout.findViewById(R.id.my_friends);
		filterLayout.findViewById(R.id.filter_confirm).setOnClickListener(this);
		RadioGroup filterGroup = (RadioGroup) filterLayout.findViewById(R.id.filter_group);
		filterGroup.setOnCheckedChangeListener(this);
		filterPopup = new PopupWindow(filterLayout, AppUtils.dpToPx(this, 192), ViewGroup.LayoutParams.WRAP_CONTENT);
		filterPopup.setOnDismissListener(this);
		loadSalonData();
		loadCommodity();
		// Registered on the application's manager and removed in onDestroy with the same manager.
		LocalBroadcastManager.getInstance(LinglongApplication.getInstance()).registerReceiver(postDeletedReceiver,
				new IntentFilter("ACTION_POST_DELETED"));
	}

	/**
	 * Replaces the toolbar's children with the general title bar and wires the back, share,
	 * favorite or edit, and delete buttons.
	 */
	private void initTitleBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.detail_title);
		View titleLayout = getLayoutInflater().inflate(R.layout.titlebar_general, null);
		toolbar.removeAllViews();
		toolbar.addView(titleLayout, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setSupportActionBar(toolbar);

		ImageView leftBtn = (ImageView) titleLayout.findViewById(R.id.titlebar_left_img_btn);
		leftBtn.setImageResource(R.drawable.login_register_title_back);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				finish();
			}
		});
		titleTextView = (TextView) titleLayout.findViewById(R.id.titlebar_title);
		titleTextView.setText("");
		shareBtn = (ImageView) titleLayout.findViewById(R.id.titlebar_right_img_btn_2);
		shareBtn.setOnClickListener(this);
		shareBtn.setImageResource(R.drawable.share_more);
		rightImgBtn = (ImageView) titleLayout.findViewById(R.id.titlebar_right_img_btn);
		rightImgBtn.setOnClickListener(this);
		deleteBtn = (ImageView) titleLayout.findViewById(R.id.titlebar_right_img_btn_1);
		deleteBtn.setOnClickListener(this);
		// The two WEIXIN buttons are only looked up when sharing there is available; otherwise the
		// fields stay null and bindSalonDetail skips them.
		if (shareHelper.isWeixinAvailable()) {
			weixinFriendBtn = (ImageView) titleLayout.findViewById(R.id.titlebar_right_img_btn_3);
			weixinFriendBtn.setOnClickListener(this);
			weixinFriendBtn.setImageResource(R.drawable.share_weixin_friend_small);
			weixinBtn = (ImageView) titleLayout.findViewById(R.id.titlebar_right_img_btn_4);
			weixinBtn.setOnClickListener(this);
			weixinBtn.setImageResource(R.drawable.share_weixin_small);
		}
	}

	/**
	 * Builds the list with its header, footer, adapter and scroll tracking, plus the sort group
	 * and the guide overlay.
	 */
	private void initListView() {
		rootView = (ViewGroup) findViewById(R.id.salon_detail_root);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.salon_detail_post_list_wrapper);
		// Posted so the spinner is turned on after the layout is attached, which shows it while
		// the first load runs.
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
			}
		});
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorScheme(R.color.linglong_vi_color);
		listView = (ListView) findViewById(R.id.salon_detail_post_list);

		AbsListView.LayoutParams listParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.salon_detail_list_header, null);
		headerView.setLayoutParams(listParams);
		headerWrapper = headerView.findViewById(R.id.header_wrapper);
		titleBackground = (RelativeLayout) headerView.findViewById(R.id.rl_title_background);
		bgImage = (ImageView) headerView.findViewById(R.id.salon_detail_salon_bg_img);
		createrHead = (ImageView) headerView.findViewById(R.id.salon_detail_creater_head);
		createrHead.setOnClickListener(this);
		createrName = (TextView) headerView.findViewById(R.id.salon_detail_creater_name);
		titleView = (TextView) headerView.findViewById(R.id.salon_detail_title);
		typeView = (TextView) headerView.findViewById(R.id.salon_detail_type);
		labelView = (TextView) headerView.findViewById(R.id.salon_detail_label);
		favCountView = (TextView) headerView.findViewById(R.id.salon_detail_fav_count);
		takePartCountView = (TextView) headerView.findViewById(R.id.salon_detail_take_part_count);
		headerView.findViewById(R.id.salon_detail_creator).setOnClickListener(this);
		contentLayout = (LinearLayout) headerView.findViewById(R.id.salon_detail_content);
		headerView.findViewById(R.id.btn_report).setOnClickListener(this);
		titleLayout = (LinearLayout) headerView.findViewById(R.id.ll_title);
		titleLayout.setOnClickListener(this);
		titleLayout.setVisibility(View.GONE);
		// Child views of the shopping row cannot take focus, so the row itself receives the tap.
		titleLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		headerView.findViewById(R.id.iv_shopping).setOnClickListener(this);
		filterView = (TextView) headerView.findViewById(R.id.filter);
		filterView.setOnClickListener(this);
		// Refreshes titleBarHeight before each draw; returning true lets the draw go on.
		titleBackground.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				titleBarHeight = titleBackground.getMeasuredHeight();
				return true;
			}
		});
		// Header and footer are added before setAdapter further down, which ListView requires on
		// platforms older than API 19.
		listView.addHeaderView(headerView);
		listView.setFocusable(true);
		footerView = getLayoutInflater().inflate(R.layout.common_list_footer, null);
		footerText = (TextView) footerView.findViewById(R.id.footer_text);
		footerText.setVisibility(View.GONE);
		loadingView = footerView.findViewById(R.id.loading);
		loadingView.setVisibility(View.GONE);
		foldMsgView = (TextView) footerView.findViewById(R.id.salon_detail_footer_fold_msg);
		foldMsgView.setOnClickListener(this);
		emptyView = footerView.findViewById(R.id.empty_view);
		listView.addFooterView(footerView);
		postAdapter = new PostAdapter(this, false);
		postAdapter.setContentClickListener(new PostAdapter.ContentClickListener() {
			@Override
			public void onContentClick(String url) {
				previewHelper.showImage(rootView, url);
			}
		});
		// Folding a post raises the local fold count and updates the footer without a new detail
		// request.
		postAdapter.setFoldListener(new PostAdapter.FoldListener() {
			@Override
			public void onPostFolded(boolean asOwner) {
				int count = salonDetail.getFold_count() + 1;
				salonDetail.setFold_count(count);
				if (count > 0) {
					foldMsgView.setText(getString(R.string.salon_detail_footer_fold_text, count));
					foldMsgView.setVisibility(View.VISIBLE);
					if (postAdapter.getCount() == 0) {
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onPostRemoved() {
				if (postAdapter.getCount() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		});
		listView.setAdapter(postAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loads are paused while the list moves and resumed when it settles; after
				// destruction Glide is not touched.
				if (scrollState == SCROLL_STATE_IDLE) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
						return;
					}
					Glide.with(SalonDetailActivity.this).resumeRequests();
				} else {
					Glide.with(SalonDetailActivity.this).pauseRequests();
				}
				// Reaching the end and stopping there is what starts the next page.
				if (scrollState == SCROLL_STATE_IDLE && atBottom) {
					loadMorePosts();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Header and footer count as items. With 12 items, first visible 8 and 3 visible,
				// 8 + 3 = 11 reaches 12 - 1, so atBottom is true.
				atBottom = totalItemCount > 0 && (firstVisibleItem + visibleItemCount) >= totalItemCount - 1;
				scrollPos = firstVisibleItem;
				// Only the first visible child is measured; its height and top are cached under
				// its position.
				View itemView = view.getChildAt(0);
				if (itemView != null) {
					ChildPosition child = (ChildPosition) heightCache.get(firstVisibleItem);
					if (child == null) {
						child = new ChildPosition();
					}
					child.height = itemView.getHeight();
					child.top = itemView.getTop();
					heightCache.append(firstVisibleItem, child);

				}

				// Past the measured header title area, the top title layout shows only when the
				// intent extra is "1"; when the extra is missing its visibility is left unchanged.
				int top = computeScrollY();
				if (top > titleBarHeight) {
					if (getIntent().getStringExtra(EXTRA_SALON_) != null) {
						if (getIntent().getStringExtra(EXTRA_SALON_).equals("1")) {
							titleTopLayout.setVisibility(View.VISIBLE);
						} else {
							titleTopLayout.setVisibility(View.GONE);
						}
					}
				} else {
					titleTopLayout.setVisibility(View.GONE);
				}
			}

			// Sums cached heights of positions above the first visible one, then subtracts that
			// item's top. Heights 300 and 200 for positions 0 and 1, with position 2 at top -50,
			// give 550. Positions never cached add 0.
			private int computeScrollY() {
				int height = 0;
				for (int i = 0; i < scrollPos; i++) {
					ChildPosition child = (ChildPosition) heightCache.get(i);
					if (child != null) {
						height += child.height;
					}
				}
				ChildPosition child = (ChildPosition) heightCache.get(scrollPos);
				if (child == null) {
					child = new ChildPosition();
				}
				return height - child.top;
			}

			// Height and top of a list child at the moment it was first visible.
			class ChildPosition {
				int height = 0;
				int top = 0;
			}
		});
		takePartBtn = (TextView) findViewById(R.id.btn_take_part);
		takePartBtn.setOnClickListener(this);
		shareGuideView = findViewById(R.id.guide_salon_share);
		editGuideView = findViewById(R.id.guide_salon_edit);
		takePartGuideView = findViewById(R.id.guide_salon_take_part);
		detailGuideView = findViewById(R.id.guide_view_detail);
		// Tapping the overlay marks whichever guide is showing as seen, then updateGuide picks the
		// next one or hides the overlay.
		detailGuideView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				if (shareGuideView.isShown()) {
					PrefsUtils.putBoolean(SalonDetailActivity.this, "pref_has_guide_salon_share_shown", true);
				} else if (editGuideView.isShown()) {
					PrefsUtils.putBoolean(SalonDetailActivity.this, "pref_has_guide_salon_edit_shown", true);
				} else if (takePartGuideView.isShown()) {
					PrefsUtils.putBoolean(SalonDetailActivity.this, "pref_has_guide_salon_take_part_shown", true);
				}
				updateGuide();
			}
		});
		// Sort buttons switch between the hot and latest lists through onCheckedChanged.
		RadioGroup sortGroup = (RadioGroup) rootView.findViewById(R.id.sort_group);
		latestRadio = (RadioButton) rootView.findViewById(R.id.latest);
		sortGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * Guides appear in order: share first, then edit for the creator only, then take-part for a
	 * logged-in user; once all that apply are seen, the overlay hides.
	 */
	private void updateGuide() {
		boolean hasShared = PrefsUtils.getBoolean(this, "pref_has_guide_salon_share_shown", false);
		boolean hasEditted = PrefsUtils.getBoolean(this, "pref_has_guide_salon_edit_shown", false);
		boolean hasTakePart = PrefsUtils.getBoolean(this, "pref_has_guide_salon_take_part_shown", false);
		boolean isCreator = salonDetail != null
				&& salonDetail.getSalon().getCreaterId() == Account.getAccount().getUserid();
		if (!hasShared) {
			// Only when the creator's delete button is shown is the share guide shifted left; it
			// is never shifted back here.
			if (salonDetail != null && salonDetail.getSalon().getCreaterId() == Account.getAccount().getUserid()
					&& salonDetail.getDel_btn() != 0) {
				shareGuideView.setTranslationX(sGuideRightOffset);
			}
			shareGuideView.setVisibility(View.VISIBLE);
			editGuideView.setVisibility(View.GONE);
			takePartGuideView.setVisibility(View.GONE);
			detailGuideView.setVisibility(View.VISIBLE);
		} else if (!hasEditted && isCreator) {
			shareGuideView.setVisibility(View.GONE);
			editGuideView.setVisibility(View.VISIBLE);
			takePartGuideView.setVisibility(View.GONE);
			detailGuideView.setVisibility(View.VISIBLE);
		} else if (!hasTakePart && Account.hasValidAccount()) {
			shareGuideView.setVisibility(View.GONE);
			editGuideView.setVisibility(View.GONE);
			takePartGuideView.setVisibility(View.VISIBLE);
			detailGuideView.setVisibility(View.VISIBLE);
		} else {
			detailGuideView.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the salon id, with 0 when the extra is absent, and starts the detail and first-page
	 * requests.
	 */
	private void readSalonIdFromIntent() {
		Intent intent = getIntent();
		salonId = intent.getIntExtra(EXTRA_SALON_ID, 0);
		loadSalonData();
	}

	/**
	 * Asks for the page after the active list's current page; nothing happens before the first
	 * page arrives or once the last page is held.
	 */
	private void loadMorePosts() {
		int current_page;
		int total_page;
		if (sortType == 0) {
			if (hotPosts == null) {
				return;
			}
			current_page = hotPosts.getCurrent_page();
			total_page = hotPosts.getTotal_page();
		} else {
			if (replyPosts == null) {
				return;
			}
			current_page = replyPosts.getCurrent_page();
			total_page = replyPosts.getTotal_page();
		}
		if (current_page < total_page) {
			loadPosts(pageSize, sortType, current_page + 1, sortType == 0 ? hotPostsCallback : replyPostsCallback);
		}
	}

	/**
	 * Reloads the detail and page 1 of the active sort; a page-1 response replaces the held list.
	 */
	private void loadSalonData() {
		SalonService.getSalonDetail(String.valueOf(salonId), salonDetailCallback);
		loadPosts(pageSize, sortType, 1, sortType == 1 ? replyPostsCallback : hotPostsCallback);
	}

	/**
	 * All arguments go out as strings, with a fixed per-page value of 20; the response lands in
	 * the given callback.
	 */
	private void loadPosts(int pageSize, int sortType, int pageIndex, ResultCallback<PostList> callback) {
		String size = String.valueOf(pageSize);
		String sort = String.valueOf(sortType);
		String index = String.valueOf(pageIndex);
		String perPage = "20";
		ReportService.getPosts(String.valueOf(salonId), size, sort, index, perPage, callback);
	}

	/**
	 * Fills the header from salonDetail and picks title-bar icons by role: the creator gets edit
	 * and a delete button the server may hide, others get add or remove favorite.
	 */
	private void bindSalonDetail() {
		UserInfoDetail userInfoDetail = salonDetail.getCreater();
		final Salon salon = salonDetail.getSalon();
		createrName.setText(userInfoDetail.getName());
		titleView.setText(salon.getTitle());
		// The type text comes from a lookup by the salon's type value and is also used as the
		// title bar text.
		typeView.setText(ReportReasons.SALON_TYPES.get(salon.getType()));
		favCountView.setText(getString(R.string.fav_count, salon.getFavCount()));
		takePartCountView.setText(getString(R.string.involve_count, salon.getInvolve_count()));
		titleTextView.setText(ReportReasons.SALON_TYPES.get(salon.getType()));

		if (salonDetail.getSalon().getCreaterId() == Account.getAccount().getUserid()) {
			rightImgBtn.setImageResource(R.drawable.salon_detail_title_edit_btn);
			deleteBtn.setImageResource(R.drawable.salon_delete_icon);
			if (salonDetail.getDel_btn() == 0) {
				deleteBtn.setVisibility(View.GONE);
			} else {
				deleteBtn.setVisibility(View.VISIBLE);
			}
		} else {
			deleteBtn.setVisibility(View.GONE);
			if (salonDetail.getSalon().getIs_focus() == 0) {
				rightImgBtn.setImageResource(R.drawable.salon_detail_title_fav);
			} else {
				rightImgBtn.setImageResource(R.drawable.salon_detail_title_cancel_fav);
			}
		}
		rightImgBtn.setVisibility(View.VISIBLE);
		shareBtn.setVisibility(View.VISIBLE);
		if (weixinFriendBtn != null) {
			weixinFriendBtn.setVisibility(View.VISIBLE);
		}
		if (weixinBtn != null) {
			weixinBtn.setVisibility(View.VISIBLE);
		}
		bindContents(salon.getContent());

		// With no head image path, the default picture is set directly instead of a Glide request.
		String createrHeadImg = userInfoDetail.getHead_img();
		if (!TextUtils.isEmpty(createrHeadImg)) {
			String headSrc = AppUtils.getImageBaseUrl() + createrHeadImg + "?imageView2/1/w/160";
			Glide.with(this).load(headSrc)
					.placeholder(R.drawable.default_salon_card_head_img)
					.bitmapTransform(new Transformation[] { new RoundedCornersTransform(Glide.get(this).getBitmapPool(), 100, 0) })
					.into(createrHead);
		} else {
			createrHead.setImageResource(R.drawable.default_salon_card_head_img);
		}

		// A background image brings the dark mask on the header wrapper; without one the mask is
		// removed along with the image.
		String bgImg = salon.getImg();
		if (!TextUtils.isEmpty(bgImg)) {
			String bgSrc = AppUtils.getImageBaseUrl() + bgImg + "?imageView2/2/w/750";
			Glide.with(this).load(bgSrc).placeholder(R.drawable.default_salon_detail_bg).centerCrop().into(bgImage);

			headerWrapper.setBackgroundResource(R.drawable.salon_detail_mask);
		} else {
			bgImage.setImageResource(R.drawable.default_salon_detail_bg);
			headerWrapper.setBackgroundDrawable(null);
		}

		labelView.setText(salon.getLabel());
		labelView.setVisibility(View.VISIBLE);
		// The label opens the category screen, sending the label id under two extra keys.
		labelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				Intent intent = new Intent();
				intent.putExtra("EXTRA_TOPIC", salon.getLabel());
				intent.putExtra("EXTRA_TOPIC_ID", String.valueOf(salon.getLabel_id()));
				AppUtils.logDebug(TAG, "沙龙标签ID是：" + salon.getLabel_id());
				intent.putExtra("EXTRA_LABEL", String.valueOf(salon.getLabel_id()));
				intent.setClass(LinglongApplication.getInstance(), SalonCategoryActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Rebuilds the salon body from a JSON list of Content blocks; each block can add a text view,
	 * an image view, or both, in list order. Empty content leaves the previous views in place.
	 */
	private void bindContents(String content) {
		if (!TextUtils.isEmpty(content)) {
			LinearLayout.LayoutParams childParams;
			LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int firstTop = AppUtils.dpToPx(this, 16);
			int defaultTop = AppUtils.dpToPx(this, 12);
			int imgDefaultTop = AppUtils.dpToPx(this, 12);
			int horizontalMargin = AppUtils.dpToPx(this, 16);
			// Views and image paths are cleared together so image view ids keep matching their
			// positions in imageUrls.
			contentLayout.removeAllViews();
			imageUrls.clear();
			Gson gson = new Gson();
			List<Content> contentList = gson.fromJson(content, new TypeToken<List<Content>>() {
			}.getType());
			View lastChild = null;
			for (int i = 0; i < contentList.size(); i++) {
				Content contentObj = contentList.get(i);
				String contentText = AppUtils.formatText(contentObj.getText());
				if (!TextUtils.isEmpty(contentText)) {
					// The first block gets a 16dp top margin, later text blocks 12dp, with 16dp on
					// both sides.
					if (i == 0) {
						linearLayoutParams.setMargins(horizontalMargin, firstTop, horizontalMargin, 0);
					} else {
						linearLayoutParams.setMargins(horizontalMargin, defaultTop, horizontalMargin, 0);
					}
					TextView textView = new TextView(this);
					lastChild = textView;
					textView.setLinksClickable(true);
					textView.setAutoLinkMask(Linkify.WEB_URLS);
					textView.setTextColor(Color.parseColor("#333333"));
					textView.setTextSize(16f);
					textView.setLineSpacing(AppUtils.dpToPx(this, 8), 1f);
					textView.setLinkTextColor(linkTextColor);
					textView.setTextIsSelectable(true);
					textView.setLongClickable(true);
					textView.setText(contentText);
					textView.setMovementMethod(LinkMovementMethod.getInstance());

					AppUtils.applyTextStyle(textView, contentObj);
					contentLayout.addView(lastChild, linearLayoutParams);
				}
				String pic = contentObj.getImage();
				// An empty path or "0" means the block has no image.
				if (!TextUtils.isEmpty(pic) && !"0".equals(pic)) {
					// A height of 0 from calculateHeight falls back to wrap-content.
					int foundHeight = ImageUtils.calculateHeight(pic, headerView.getWidth(), imageWidth);
					childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							foundHeight != 0 ? foundHeight : LinearLayout.LayoutParams.WRAP_CONTENT);
					// The first block gets 16dp on top; later images get 12dp whether they follow
					// text or an image.
					if (i == 0) {
						childParams.setMargins(horizontalMargin, firstTop, horizontalMargin, 0);
					} else if (i > 0 && lastChild instanceof ImageView) {
						childParams.setMargins(horizontalMargin, defaultTop, horizontalMargin, 0);
					} else {
						childParams.setMargins(horizontalMargin, imgDefaultTop, horizontalMargin, 0);
					}

					TiledImageVIew imageView = new TiledImageVIew(this);
					lastChild = imageView;
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setImageResource(R.drawable.default_salon_content_img);
					imageView.setOnClickListener(imageClickListener);
					imageUrls.add(pic);
					// The view id is set from the list size after adding, so the first image gets
					// id 0.
					imageView.setId(imageUrls.size() - 1);
					contentLayout.addView(lastChild, childParams);
					try {
						String imgUrl = AppUtils.getImageBaseUrl() + pic + "?imageView2/2/w/750";
						// The file is only downloaded here; TiledImageLoader puts it into the view
						// and then calls tiledImageListener.
						Glide.with(this).load(imgUrl).downloadOnly(new TiledImageLoader(imageView, tiledImageListener));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} //end for
		}
	}

	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		switch (view.getId()) {
		// A logged-in user with exactly one commodity goes straight to its page. Any other count,
		// or a logged-out user, opens the products list for this salon. A logged-in tap before the
		// commodities have arrived does nothing.
		case R.id.iv_shopping_top: {
			if (Account.hasValidAccount()) {
				if (commodityResult != null && !TextUtils.isEmpty(String.valueOf(commodityResult.getCommodity().size()))) {
					if (commodityResult.getCommodity().size() == 1) {
						Intent intent = new Intent(LinglongApplication.getInstance(), H5Activity.class);
						intent.putExtra("signurl", commodityResult.getCommodity().get(0).getUrl());

						startActivity(intent);
					} else {

						Intent intent = new Intent();
						intent.putExtra("salonId", salonId);
						intent.setClass(SalonDetailActivity.this, ProductsListActivity.class);
						startActivity(intent);

					}
				}
			} else {
				Intent intent = new Intent();
				intent.putExtra("salonId", salonId);
				intent.setClass(SalonDetailActivity.this, ProductsListActivity.class);
				startActivity(intent);
			}
		}
			break;

		case R.id.salon_detail_footer_fold_msg:
			openFoldedPosts();
			break;
		case R.id.footer_text:
			loadMorePosts();
			break;
		case R.id.filter_confirm:
			filterPopup.dismiss();
			break;
		case R.id.salon_detail_creater_head:
			openCreaterProfile();
			break;
		// Needs a login, then asks the server whether posting is allowed today before opening the
		// editor.
		case R.id.btn_take_part:
			if (AppUtils.checkLogin(this)) {
				EventLogger.logEvent(PrefsUtils.getString(LinglongApplication.getInstance(), "duiuuid", ""),
						"LSSalonDetailViewController", "WriteDisscuss", String.valueOf(view.getId()), "0");
				SalonService.checkPostPermission(new ResultCallback<PermissionResponse>() {
					@Override
					public void onSuccess(PermissionResponse permissionResponse) {
						// post_auth is parsed as an int; only 1 opens the editor, any other value
						// shows the daily-limit dialog.
						if (Integer.parseInt(permissionResponse.post_auth) == 1) {
							openPostEditor();
						} else {
							PermissionDialog permissionDialog = new PermissionDialog(SalonDetailActivity.this, false,
									true, "抱歉！一天只能参与\n3次沙龙，您已达到上限", null, "知道了", new PermissionDialog.Callback() {
										@Override
										public void sureTodo() {

										}

										// Tapping the dialog content opens the medal page with the
										// user's token and fixed id and platform values.
										@Override
										public void contentClicked() {
											HashMap<String, String> params = new HashMap<String, String>();
											params.put("token", Account.getAccount().getToken());
											params.put("id", "1");//这里写死
											params.put("p", "android");
											String url = "https://m.medals.example/html/medal.html";

											openMedalPage(url, params);

										}
									});
							permissionDialog.showDialog();
						}
					}

					@Override
					public void onError(String msg, int code) {

					}
				});

			}
			break;
		// Same branching as the top shopping button, for the one in the header.
		case R.id.iv_shopping: {
			if (Account.hasValidAccount()) {
				if (commodityResult != null && !TextUtils.isEmpty(String.valueOf(commodityResult.getCommodity().size()))) {
					if (commodityResult.getCommodity().size() == 1) {
						Intent intent = new Intent(LinglongApplication.getInstance(), H5Activity.class);
						intent.putExtra("signurl", commodityResult.getCommodity().get(0).getUrl());

						startActivity(intent);
					} else {

						Intent intent = new Intent();
						intent.putExtra("salonId", salonId);
						intent.setClass(SalonDetailActivity.this, ProductsListActivity.class);
						startActivity(intent);

					}
				}
			} else {
				Intent intent = new Intent();
				intent.putExtra("salonId", salonId);
				intent.setClass(SalonDetailActivity.this, ProductsListActivity.class);
				startActivity(intent);
			}
		}
			break;
		case R.id.btn_report: {
			AppUtils.logDebug(TAG, "举报点击了");
			reportSalon();
		}
			break;
		case R.id.filter: {
			showFilterPopup();
		}
			break;
		// Shares straight to one WEIXIN channel without the panel, then logs the event.
		case R.id.titlebar_right_img_btn_4:
			shareSalonVia(null, null, null, SHARE_MEDIA.WEIXIN);
			EventLogger.logEvent(PrefsUtils.getString(LinglongApplication.getInstance(), "duiuuid", ""),
					"LSSalonDetailViewController", "UseWeiXinShareView", String.valueOf(view.getId()), "0");
			break;
		case R.id.titlebar_right_img_btn_3:
			shareSalonVia(null, null, null, SHARE_MEDIA.WEIXIN_CIRCLE);
			EventLogger.logEvent(PrefsUtils.getString(LinglongApplication.getInstance(), "duiuuid", ""),
					"LSSalonDetailViewController", "UseWeiXinFriendShareView", String.valueOf(view.getId()), "0");
			break;
		case R.id.titlebar_right_img_btn_2:
			shareSalon(null, null, null);
			break;
		case R.id.titlebar_right_img_btn_1:
			deleteSalon();
			break;
		// The same title button edits the salon for its creator and toggles the favorite for
		// anyone else.
		case R.id.titlebar_right_img_btn: {
			EventLogger.logEvent(PrefsUtils.getString(LinglongApplication.getInstance(), "duiuuid", ""),
					"LSSalonDetailViewController", "EditSalonEvent", String.valueOf(view.getId()), "0");
			if (salonDetail.getSalon().getCreaterId() == Account.getAccount().getUserid()) {
				openEditor();
			} else {
				toggleFavorite();
			}
		}
			break;

		default:
			break;

		}
	}

	/**
	 * Appends each entry as key=value& and drops the last &. With only p=android the result is the
	 * URL followed by ?p=android. Entry order follows HashMap iteration.
	 */
	private void openMedalPage(String url, HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		sb.append("?");
		for (String key : params.keySet()) {
			sb.append(key).append("=");
			sb.append(params.get(key));
			sb.append("&");
		}
		String uri = sb.toString();
		if (uri.endsWith("&")) {
			uri = uri.substring(0, uri.length() - 1);
		}

		Intent intent = new Intent();
		intent.setClass(LinglongApplication.getInstance(), MedalH5Activity.class);
		intent.putExtra(MedalH5Activity.EXTRA_URL, uri);
		startActivity(intent);

	}

	/**
	 * The friends option needs a login; the popup takes focus so touches and back go to it while
	 * it is open.
	 */
	private void showFilterPopup() {
		if (Account.hasValidAccount()) {
			myFriendsView.setVisibility(View.VISIBLE);
		} else {
			myFriendsView.setVisibility(View.GONE);
		}
		filterPopup.setFocusable(true);
		filterPopup.setOutsideTouchable(false);
		filterPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		filterPopup.showAsDropDown(filterView);
	}

	/**
	 * Successful edit or folded-post results reload the detail; a successful post also reloads
	 * page 1 of the latest list and switches to it. Comment results refresh comments whatever the
	 * result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_EDIT_SALON) {
			refreshLayout.setRefreshing(true);
			SalonService.getSalonDetail(String.valueOf(salonId), salonDetailCallback);
		} else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_TAKE_PART) {
			refreshLayout.setRefreshing(true);
			loadPosts(pageSize, 1, 1, replyPostsCallback);
			SalonService.getSalonDetail(String.valueOf(salonId), salonDetailCallback);
			// Checking the latest radio runs onCheckedChanged, which sets sortType to 1 and shows
			// the held latest list or requests it.
			latestRadio.setChecked(true);
		} else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_FOLDED_POST) {
			refreshLayout.setRefreshing(true);
			SalonService.getSalonDetail(String.valueOf(salonId), salonDetailCallback);
		} else if (requestCode == REQUEST_CODE_COMMENT && postAdapter != null) {
			postAdapter.refreshComments();
		}
		// Every result is also passed to shareHelper.
		if (shareHelper != null) {
			shareHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Needs a login; the button stays disabled until favCallback or unfavCallback re-enables it,
	 * which blocks double taps.
	 */
	private void toggleFavorite() {
		if (AppUtils.checkLogin(this)) {
			rightImgBtn.setEnabled(false);

			if (salonDetail.getSalon().getIs_focus() == 0) {
				SalonService.addFavorite(null, String.valueOf(salonId), "1", favCallback);
			} else {
				SalonService.removeFavorite(null, String.valueOf(salonId), "1", unfavCallback);
			}
		}
	}

	/**
	 * Opens the editor with the salon as a draft; a RESULT_OK return reloads the detail.
	 */
	private void openEditor() {
		Intent intent = new Intent();
		intent.setClass(this, SalonEditorNewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("extra_salon_draft", salonDetail.getSalon().toDraft());
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE_EDIT_SALON);
	}

	/**
	 * Sends the whole detail and the owner flag; needs salonDetail, which the footer message only
	 * shows after it is set.
	 */
	private void openFoldedPosts() {
		Intent intent = new Intent();
		intent.setClass(this, FoldedPostsActivity.class);
		intent.putExtra("salon_id", salonId);
		intent.putExtra("is_owner", salonDetail.getSalon().getCreaterId() == Account.getAccount().getUserid());
		Bundle bundle = new Bundle();
		bundle.putSerializable("salon_detail", salonDetail);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE_FOLDED_POST);
	}

	/**
	 * Does nothing before the detail arrives or without a login.
	 */
	private void openPostEditor() {
		if (salonDetail == null) {
			return;
		}
		if (AppUtils.checkLogin(this)) {
			int friendType = Integer.parseInt(salonDetail.getCreater().getFriend_type());
			// Creator relation values 8 and 12 stop the editor from opening and show a toast.
			if (friendType == 8 || friendType == 12) {
				Toast.makeText(this, "哎呀，你被沙龙主人拉黑，所以无法参与了！", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this, PostEditorActivity.class);
			intent.putExtra("extra_salon_id", salonId);
			intent.putExtra("EXTRA_RULES", salonDetail.getSalon().getRules());
			intent.putExtra("extra_post_type", 1);
			intent.putExtra("EXTRA_TITLE", titleView.getText().toString());
			startActivityForResult(intent, REQUEST_CODE_TAKE_PART);
		}
	}

	/**
	 * Needs a login; the chosen dialog item's position is used with
	 * ReportReasons.REPORT_REASONS.keyAt, so the dialog's items have to follow that array's key
	 * order.
	 */
	private void reportSalon() {
		if (AppUtils.checkLogin(this)) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SalonService.report(String.valueOf(salonId), "2", String.valueOf(salonId),
							String.valueOf(ReportReasons.REPORT_REASONS.keyAt(which)), new ResultCallback() {
								@Override
								public void onSuccess(Object object) {
									Toast.makeText(SalonDetailActivity.this, "举报成功！", Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onError(String msg, int code) {
									if (msg != null) {
										Toast.makeText(SalonDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
									}
								}
							});
				}
			};

			AppUtils.showReportDialog(this, listener);
		}
	}

	private void openCreaterProfile() {
		if (salonDetail != null && salonDetail.getCreater() != null) {
			Intent intent = new Intent();
			intent.putExtra("extra_user_id", salonDetail.getCreater().getId());
			intent.setClass(this, UserDetailActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Opens the share panel; nothing happens when createShareContent returns null.
	 */
	private void shareSalon(String lastId, String lastUserName, String qaId) {
		ShareContent content = ShareHelper.createShareContent(this, salonDetail, lastId, lastUserName, qaId);
		if (content != null) {
			shareHelper.showSharePanel(rootView, content);
		}
	}

	/**
	 * Shares straight to one channel with the same content used by the panel.
	 */
	private void shareSalonVia(String lastId, String lastUserName, String qaId, SHARE_MEDIA channel) {
		ShareContent content = ShareHelper.createShareContent(this, salonDetail, lastId, lastUserName, qaId);
		if (content != null) {
			shareHelper.share(content, channel);
		}
	}

	/**
	 * Called by the share dialog with extra share details; builds content the same way as
	 * shareSalon.
	 */
	@Override
	public void openShareSalonView(String lastId, String lastUserName, String qaId) {
		ShareContent content = ShareHelper.createShareContent(this, salonDetail, lastId, lastUserName, qaId);
		if (content != null) {
			shareHelper.showSharePanel(rootView, content);
		}
	}

	/**
	 * Pull-to-refresh reloads the detail and page 1 of the active sort.
	 */
	@Override
	public void onRefresh() {
		loadSalonData();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Page start and end use the same page name so the analytics visit is paired.
		MobclickAgent.onPageStart("沙龙详情页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("沙龙详情页");
		MobclickAgent.onPause(this);
	}

	/**
	 * Back closes the share panel first, then the image preview, and only then leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if (shareHelper.isSharePanelShowing()) {
			shareHelper.hideSharePanel();
		} else if (previewHelper.isShowing()) {
			previewHelper.hide();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Asks for confirmation; on success it broadcasts the deletion and finishes. Toasts use the
	 * application context so they can outlive the activity.
	 */
	public void deleteSalon() {
		new AlertDialog.Builder(this).setMessage("确定删除此沙龙么?").setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SalonService.deleteSalon(String.valueOf(salonId), new ResultCallback() {
							@Override
							public void onSuccess(Object object) {
								Toast.makeText(LinglongApplication.getInstance(), "已成功删除沙龙", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(ACTION_SALON_DELETED);
								LocalBroadcastManager.getInstance(LinglongApplication.getInstance()).sendBroadcast(intent);
								finish();
							}

							@Override
							public void onError(String msg, int code) {
								Toast.makeText(LinglongApplication.getInstance(), msg == null ? "出现错误" : msg,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}).show();
	}

	/**
	 * Drops posts from a new page that the held list already ends with. It looks for the new
	 * page's first id among the last 20 held posts, scanning from the end. With 10 held posts and
	 * a match at index 8, the gap is 2, so the first two new posts are skipped. With no match, or
	 * an overlap covering the whole new page, the new list is returned as is.
	 */
	private List<Post> mergePosts(PostList postList, List<Post> posts) {
		if (posts == null || posts.isEmpty() || postList == null || postList.getPost() == null) {
			return posts;
		}
		int startId = posts.get(0).getId();
		List<Post> rawPosts = postList.getPost();
		int curSize = rawPosts.size();
		int endId = Math.max(curSize - 20, 0);
		List<Post> sublist = null;
		for (int i = curSize - 1; i >= endId; i--) {
			if (rawPosts.get(i).getId() == startId) {
				int gap = curSize - i;
				if (gap < posts.size()) {
					sublist = posts.subList(gap, posts.size());
				}
				break;
			}
		}
		return sublist == null ? posts : sublist;
	}

	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy so no deletion broadcast reaches a destroyed
		// activity.
		LocalBroadcastManager.getInstance(LinglongApplication.getInstance()).unregisterReceiver(postDeletedReceiver);
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// The filter group only records a choice, applied on dismiss; the sort group switches the
		// list at once.
		switch (group.getId()) {
		case R.id.filter_group:
			if (checkedId == R.id.all) {
				filterType = 5;
			} else if (checkedId == R.id.my_friends) {
				filterType = 6;
			} else if (checkedId == R.id.owner_reply) {
				EventLogger.logEvent(PrefsUtils.getString(LinglongApplication.getInstance(), "uuid", ""),
						"LSSalonDetailViewController", "SalonOwnersResponseOnlyEvent", String.valueOf(checkedId), "0");
				filterType = 3;
			}
			break;
		case R.id.sort_group:
			if (checkedId == R.id.hotest) {
				AppUtils.logDebug(TAG, "最热点击了");
				sortType = 0;
			} else if (checkedId == R.id.latest) {
				AppUtils.logDebug(TAG, "最新点击了");
				sortType = 1;
			}
			// A held list is shown straight away; otherwise page 1 is requested and shown when its
			// callback sees the matching sortType.
			if (sortType == 0) {
				AppUtils.logDebug(TAG, "最热点击了");
				if (hotPosts != null) {
					postAdapter.setPosts(hotPosts.getPost());
					postAdapter.notifyDataSetChanged();
				} else {
					loadPosts(pageSize, sortType, 1, hotPostsCallback);
				}
			} else {
				if (replyPosts != null) {
					postAdapter.setPosts(replyPosts.getPost());
					postAdapter.notifyDataSetChanged();
				} else {
					loadPosts(pageSize, sortType, 1, replyPostsCallback);
				}
			}
			break;
		}
	}

	@Override
	public void onDismiss() {
		// Nothing happens when no filter was picked or the pick equals the current value.
		if (filterType == 0 || pageSize == filterType) {
			return;
		}
		pageSize = filterType;
		// Value 5 restores the plain filter style; any other value shows the highlighted style.
		if (pageSize == 5) {
			filterView.setTextColor(Color.parseColor("#999999"));
			filterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.popup_icon_normal, 0);
		} else {
			filterView.setTextColor(Color.parseColor("#F85208"));
			filterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.popup_icon_selected, 0);
		}
		// Both lists are reloaded from page 1 with the new value, so each page-1 response replaces
		// its held list.
		loadPosts(pageSize, 0, 1, hotPostsCallback);
		loadPosts(pageSize, 1, 1, replyPostsCallback);
	}

	/**
	 * Requests commodities for this salon with cache flag 1; the result is only stored for the
	 * shopping buttons.
	 */
	public void loadCommodity() {
		fetchCommodity(String.valueOf(salonId), String.valueOf(1));
	}

	/**
	 * Asks for at most 20 commodities; the result goes to commodityCallback.
	 */
	private void fetchCommodity(String salonId, String isCache) {
		String limit = String.valueOf(20);
		PostService.getCommodities(salonId, isCache, limit, commodityCallback);
	}
}
