/*
 * Shows one salon's header and a single post thread in a list, loaded from the salon id and post
 * id passed in the launching Intent. onCreate builds the list, header, footer and title bar, then
 * reads the extras, which starts the salon-detail request. That request's success callback chains
 * the post-list request, so a refresh always reloads both in that order. The callbacks fill the
 * salonDetail and postList fields, which the click, share and creator handlers read later. Sharing
 * builds a ShareContent from salonDetail and hands it to ShareHelper, either as a panel or sent
 * straight to one WeChat target.
 */
package com.ralmenia.linglong.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bumptech.glide.Glide;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.ReportReasons;
import com.ralmenia.linglong.adapter.PostAdapter;
import com.ralmenia.linglong.api.ReportService;
import com.ralmenia.linglong.api.ResultCallback;
import com.ralmenia.linglong.api.SalonService;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.Content;
import com.ralmenia.linglong.model.Post;
import com.ralmenia.linglong.model.PostList;
import com.ralmenia.linglong.model.Salon;
import com.ralmenia.linglong.model.SalonDetail;
import com.ralmenia.linglong.model.ShareContent;
import com.ralmenia.linglong.model.UserInfoDetail;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.ImagePreviewHelper;
import com.ralmenia.linglong.utils.ShareDialog;
import com.ralmenia.linglong.utils.ShareHelper;
import com.ralmenia.linglong.web.SalonDetailWebActivity;
import com.ralmenia.linglong.widget.RoundedCornersTransform;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

/**
 * Serves as its own pull-to-refresh listener, as the single click listener routed by view id, and
 * as the ShareDialog callback that opens the share panel.
 */
public class SalonTakepartActivity extends AppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ShareDialog.ShareListener {

    private static final String TAG = SalonTakepartActivity.class
            .getSimpleName();

    /**
     * Both ids are read with a default of 0, so a missing extra shows up as id 0 rather than as an
     * error.
     */
    public final static String EXTRA_SALON_ID = "extra_salon_id";
    public final static String EXTRA_POST_ID = "extra_post_id";

    private ShareHelper shareHelper;
    private ImagePreviewHelper popupHelper;

    private ViewGroup rootView;
    private SwipeRefreshLayout swipeRefresh;
    private ListView listView;
    private LinearLayout headerView;
    private ImageView bgImage;
    private View headerWrapper;
    private ImageView creatorHead;
    private TextView creatorName;
    private TextView salonTitle;
    private TextView typeText;
    private TextView favCountText;
    private TextView takePartCountText;
    private View footerView;
    private TextView footerText;
    private TextView labelText;
    private PostAdapter postAdapter;
    /**
     * salonId drives the detail request, the full-salon link and reports; postId drives the
     * post-list request and picks which post is shared.
     */
    private int salonId;
    private int postId;
    /**
     * Both stay null until their request first succeeds; click handlers that need them return
     * early while null.
     */
    private SalonDetail salonDetail;
    private PostList postList;
    private ImageView shareButton;
    private ImageView weixinCircleButton;
    private ImageView weixinFriendButton;
    private TextView titleText;
    private View fullSalonView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salon_detail);

        popupHelper = new ImagePreviewHelper(this);

        // initViews must run before readIntentExtras, because the request callbacks touch
        // swipeRefresh, listView and the header views.
        initViews();

        // shareHelper has to exist before initTitleBar, which asks it whether WeChat is available
        // to decide whether to wire the extra buttons.
        shareHelper = new ShareHelper(this);

        initTitleBar();

        readIntentExtras();
    }

    private void initTitleBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.detail_title);

        View titlebarView = getLayoutInflater().inflate(
                R.layout.titlebar_general, null);

        // Replaces the Toolbar's children with the custom title bar. Activity-level findViewById
        // can then find the back button and title, because the inflated view is now part of the
        // window hierarchy.
        toolbar.removeAllViews();
        toolbar.addView(titlebarView, new Toolbar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        setSupportActionBar(toolbar);

        ImageView leftButton = (ImageView) findViewById(R.id.titlebar_left_img_btn);

        leftButton.setImageResource(R.drawable.login_register_title_back);
        leftButton.setVisibility(View.VISIBLE);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                finish();
            }
        });

        titleText = (TextView) findViewById(R.id.titlebar_title);
        titleText.setText("");

        shareButton = (ImageView) titlebarView
                .findViewById(R.id.titlebar_right_img_btn);
        shareButton.setOnClickListener(this);
        shareButton.setImageResource(R.drawable.share_more);

        // The two WeChat buttons are looked up and wired only when WeChat is available; otherwise
        // their fields stay null, and bindSalonDetail checks the same condition before touching
        // them.
        if (shareHelper.isWeixinAvailable()) {
            weixinCircleButton = (ImageView) titlebarView
                    .findViewById(R.id.titlebar_right_img_btn_2);
            weixinCircleButton.setOnClickListener(this);
            weixinCircleButton
                    .setImageResource(R.drawable.share_weixin_friend_small);

            weixinFriendButton = (ImageView) titlebarView
                    .findViewById(R.id.titlebar_right_img_btn_3);
            weixinFriendButton.setOnClickListener(this);
            weixinFriendButton.setImageResource(R.drawable.share_weixin_small);
        }
    }

    private void initViews() {
        rootView = (ViewGroup) findViewById(R.id.salon_detail_root);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.salon_detail_post_list_wrapper);
        // The spinner is turned on at once because the first load starts in onCreate without a
        // pull gesture; each callback turns it off.
        swipeRefresh.setRefreshing(true);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorScheme(R.color.linglong_vi_color);

        listView = (ListView) findViewById(R.id.salon_detail_post_list);

        LinearLayout llTitleTop = (LinearLayout) findViewById(R.id.ll_title_top_salon_detail);
        llTitleTop.setVisibility(View.GONE);

        // The header is given full-width list layout params so it can sit in the ListView as a
        // header row.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT);
        headerView = (LinearLayout) getLayoutInflater().inflate(
                R.layout.salon_take_part_header, null);
        headerView.setLayoutParams(layoutParams);

        headerWrapper = headerView.findViewById(R.id.header_wrapper);

        bgImage = (ImageView) headerView
                .findViewById(R.id.salon_take_part_detail_salon_bg_img);
        creatorHead = (ImageView) headerView
                .findViewById(R.id.salon_detail_take_part_creater_head);
        creatorName = (TextView) headerView
                .findViewById(R.id.salon_detail_take_part_creater_name);
        salonTitle = (TextView) headerView
                .findViewById(R.id.salon_detail_take_part_title);
        typeText = (TextView) headerView
                .findViewById(R.id.salon_detail_take_part_type);
        labelText = (TextView) headerView.findViewById(R.id.salon_take_part_label);

        favCountText = (TextView) headerView
                .findViewById(R.id.salon_detail_take_part_fav_count);
        takePartCountText = (TextView) headerView
                .findViewById(R.id.salon_detail_take_part_take_part_count);
        // A tap on the creator area goes through onClick to openCreatorDetail.
        headerView.findViewById(R.id.salon_detail_take_part_creator)
                .setOnClickListener(this);
        // The header is added before setAdapter, because older ListView versions accept header
        // views only before an adapter is set.
        listView.addHeaderView(headerView);

        // The footer is inflated once here. postListCallback adds or removes it depending on how
        // many posts arrive, and its text routes to openFullSalon.
        footerView = getLayoutInflater().inflate(
                R.layout.footer_no_more_content, null);
        footerText = (TextView) footerView.findViewById(R.id.footer_text);
        footerText.setTextColor(getResources().getColor(
                R.color.linglong_vi_color));
        footerText.setBackgroundColor(Color.WHITE);
        footerText.setText("查看完整沙龙");
        footerText.setOnClickListener(this);

        postAdapter = new PostAdapter(this, false);
        // Image taps inside posts open a full-screen preview over rootView; onBackPressed closes
        // that preview before leaving the screen.
        postAdapter.setOnImageClickListener(new PostAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(String url) {
                popupHelper.showImage(rootView, url);
            }
        });
        listView.setAdapter(postAdapter);

        // The take-part button from the shared layout is hidden on this screen.
        View takePartView = findViewById(R.id.btn_take_part);
        takePartView.setVisibility(View.GONE);

        fullSalonView = findViewById(R.id.salon_detail_take_part_full_salon);
        fullSalonView.setOnClickListener(this);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // With no extra the id becomes 0, so the detail request is sent for "0" and openFullSalon
        // does nothing.
        salonId = intent.getIntExtra(EXTRA_SALON_ID, 0);
        postId = intent.getIntExtra(EXTRA_POST_ID, 0);

        // Reading the extras starts the whole load chain: detail first, then the post list from
        // its success callback.
        loadSalonDetail();
    }

    private void loadSalonDetail() {
        SalonService.getSalonDetail(String.valueOf(salonId), salonDetailCallback);
    }

    private void loadPostList() {
        // The list comes from the post id, not the salon id, so the screen shows the thread rooted
        // at that one post.
        ReportService.getPostList(String.valueOf(postId), postListCallback);
    }

    private ResultCallback<SalonDetail> salonDetailCallback = new ResultCallback<SalonDetail>() {
        @Override
        public void onSuccess(SalonDetail salonDetail) {
            // isDestroyed exists only from API 17, so on older devices a late response still runs
            // against a finished activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (isDestroyed()) {
                    return;
                }
            }
            // The post-list request starts before binding. salonDetail is assigned further down in
            // this same call, so a later share click that finds postList set also finds
            // salonDetail set.
            loadPostList();

            swipeRefresh.setRefreshing(false);
            SalonTakepartActivity.this.salonDetail = salonDetail;
            // noinspection ConstantConditions
            boolean isCreator = SalonTakepartActivity.this.salonDetail.getSalon()
                    .getCreaterId() == Account.getAccount().getUserid();
            postAdapter.setCreator(isCreator);

            // A binding failure is only printed, so a detail with a missing creator or salon
            // cannot crash the screen; the post-list request has already been sent.
            try {
                bindSalonDetail();
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }

        @Override
        public void onError(String error, int statusCode) {
            swipeRefresh.setRefreshing(false);

            // An empty or null server message is replaced by a generic "unknown error" text before
            // the toast.
            String errorMessage = TextUtils.isEmpty(error) ? "未知错误" : error;

            Toast.makeText(
                    SalonTakepartActivity.this,
                    errorMessage, Toast.LENGTH_SHORT)
                    .show();
        }
    };
    private ResultCallback<PostList> postListCallback = new ResultCallback<PostList>() {
        @Override
        public void onSuccess(PostList postList) {
            swipeRefresh.setRefreshing(false);

            // The "view full salon" footer appears only with at least two posts: 2 posts adds it
            // once, and the footer-count check stops a second refresh from adding it again; 0 or 1
            // post removes it.
            if (postList.getPost().size() > 1) {// 如果有2条以上记录，则添加底部的视图
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footerView);
                }
            } else {
                listView.removeFooterView(footerView);
            }

            // The list is stored before the adapter is updated so that shareCurrentPost searches
            // the same posts the user sees.
            SalonTakepartActivity.this.postList = postList;
            postAdapter.setPosts(SalonTakepartActivity.this.postList.getPost());
            postAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(String error, int statusCode) {
            swipeRefresh.setRefreshing(false);

            String errorMessage = TextUtils.isEmpty(error) ? "未知错误" : error;

            Toast.makeText(
                    SalonTakepartActivity.this,
                    errorMessage, Toast.LENGTH_SHORT)
                    .show();
        }
    };

    /**
     * Needs a non-null salonDetail whose creator and salon are both present; the only caller wraps
     * it in a try/catch.
     */
    private void bindSalonDetail() {
        final UserInfoDetail userInfoDetail = salonDetail.getCreater();
        final Salon salon = salonDetail.getSalon();

        creatorName.setText(userInfoDetail.getName());
        salonTitle.setText(salon.getTitle());
        // The type label is looked up in SALON_TYPES by the salon's type code and also becomes the
        // title bar text.
        typeText.setText(ReportReasons.SALON_TYPES.get(salon.getType()));
        favCountText.setText(getString(R.string.fav_count,
                salon.getFavCount()));
        takePartCountText.setText(getString(R.string.involve_count,
                salon.getInvolve_count()));
        titleText.setText(ReportReasons.SALON_TYPES.get(salon.getType()));

        shareButton.setVisibility(View.VISIBLE);

        // Same availability check as initTitleBar, so the WeChat button fields are non-null
        // whenever they are shown.
        if (shareHelper.isWeixinAvailable()) {
            weixinCircleButton.setVisibility(View.VISIBLE);
            weixinFriendButton.setVisibility(View.VISIBLE);
        }
        final String headImg = userInfoDetail.getHead_img();

        // With a head-image key, the image URL is the base URL plus the key plus a fixed query
        // suffix, loaded rounded with a placeholder; with none, the default head image is set
        // directly.
        if (!TextUtils.isEmpty(headImg)) {
            Glide.with(this)
                    .load(AppUtils.getImageBaseUrl() + headImg + "?imageView2/1/w/160")
                    .placeholder(R.drawable.default_salon_card_head_img)
                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new RoundedCornersTransform(
                            Glide.get(this).getBitmapPool(), 100, 0)})
                    .into(creatorHead);
        } else {
            creatorHead.setImageResource(R.drawable.default_salon_card_head_img);
        }

        String imgKey = salon.getImg();

        // The mask background is applied only over a real salon picture and cleared for the
        // default background, so the default image shows without the overlay.
        if (!TextUtils.isEmpty(imgKey)) {
            Glide.with(this)
                    .load(AppUtils.getImageBaseUrl() + imgKey)
                    .placeholder(R.drawable.default_salon_detail_bg)
                    .centerCrop().into(bgImage);
            headerWrapper.setBackgroundResource(R.drawable.salon_detail_mask);
        } else {
            bgImage.setImageResource(R.drawable.default_salon_detail_bg);

            headerWrapper.setBackgroundDrawable(null);
        }

        labelText.setText(salon.getLabel());

        labelText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // Both the full-salon view and the footer text open the same web page; the three title-bar
        // buttons share one path that differs only in the share target.
        switch (v.getId()) {
            case R.id.titlebar_right_img_btn:
                shareCurrentPost(null);
                break;
            case R.id.titlebar_right_img_btn_2:
                shareCurrentPost(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.titlebar_right_img_btn_3:
                shareCurrentPost(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.salon_detail_take_part_full_salon:
                openFullSalon();
                break;
            case R.id.salon_detail_take_part_creator:
                openCreatorDetail();
                break;
            case R.id.btn_report:
                reportSalon();
                break;
            case R.id.footer_text:
                openFullSalon();
                break;
        }
    }

    /**
     * Finds the post whose id equals postId. With no platform it opens the share panel for that
     * post; with a platform it shares the salon itself directly. If no post matches, nothing
     * happens.
     */
    private void shareCurrentPost(SHARE_MEDIA platform) {
        // Before the post list has arrived, or when it failed, the click does nothing.
        if (postList == null) {
            return;
        }
        List<Post> post = postList.getPost();

        for (int i = 0; i < post.size(); i++) {

            Post p = post.get(i);

            if (p != null && p.getId() == postId) {
                String qaId = null;

                // Types 0 and 1 leave qaId null; any other type sets it, which selects the title
                // that names both the salon creator and the post author. For example, a type 2
                // post by A gives "creator和A在青石茶社发表了高见—《title》".
                switch (p.getType()) {
                    case 1:
                        break;
                    case 0:
                        break;
                    default:
                        qaId = "answerName";
                        break;
                }

                if (platform == null) {
                    showShareDialog(String.valueOf(p.getId()),
                            p.getCreaterName(), qaId);
                } else {
                    // All-null arguments make buildShareContent take its salon-only branches: the
                    // title is the salon title plus the app name, and the link is type 1.
                    shareWithPlatform(null, null, null, platform);
                }
                break;
            }
        }
    }

    /**
     * Only runs with a non-zero salon id. The extra key string matches EXTRA_SALON_ID's value, and
     * each visit is logged as an analytics event.
     */
    private void openFullSalon() {
        if (salonId != 0) {
            Intent intent = new Intent();
            intent.putExtra("extra_salon_id", salonId);
            intent.setClass(this, SalonDetailWebActivity.class);
            startActivity(intent);

            MobclickAgent.onEvent(this, "GotoSalonEvent");
        }
    }

    /**
     * Requires a logged-in user. The chosen dialog index is turned into a reason code with
     * REPORT_REASONS.keyAt(which), and the salon id is sent both as the target and as the third
     * argument.
     */
    private void reportSalon() {
        if (AppUtils.checkLogin(this)) {
            AppUtils.showReportDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SalonService.submitReport(String.valueOf(salonId), "1",
                            String.valueOf(salonId), String.valueOf(ReportReasons.REPORT_REASONS
                                    .keyAt(which)), new ResultCallback<Object>() {
                                @Override
                                public void onSuccess(Object obj) {
                                    Toast.makeText(SalonTakepartActivity.this,
                                            "举报成功！", Toast.LENGTH_SHORT)
                                            .show();
                                }

                                @Override
                                public void onError(String error,
                                                    int statusCode) {
                                    // A failure without any message is silent; any non-null error
                                    // shows the same fixed "report failed" toast and does not show
                                    // the server text.
                                    if (error == null)
                                        return;

                                    Toast.makeText(SalonTakepartActivity.this,
                                            "举报失败", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
                }
            });
        }
    }

    /**
     * Opens the creator's profile with the creator id and passes on this activity's "extra_salon_"
     * string extra unchanged, which is null if the launcher never set it.
     */
    private void openCreatorDetail() {
        // The creator is known only once the detail has loaded; until then the click does nothing.
        if (salonDetail == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("extra_salon_",
                getIntent().getStringExtra("extra_salon_"));
        intent.putExtra("extra_user_id",
                salonDetail.getCreater().getId());
        intent.setClass(this, UserDetailActivity.class);
        startActivity(intent);
    }

    /**
     * Shares straight to one platform without the panel; the null check on the built content keeps
     * the helper from getting nothing.
     */
    private void shareWithPlatform(String lastId, String lastUserName,
                                   String qaId, SHARE_MEDIA platform) {
        ShareContent share = buildShareContent(lastId, lastUserName, qaId);

        if (share != null) {
            shareHelper.share(share, platform);
        }
    }

    private void showShareDialog(String lastId, String lastUserName, String qaId) {
        ShareContent share = buildShareContent(lastId, lastUserName, qaId);

        if (share != null) {
            shareHelper.showSharePanel(rootView, share);
        }
    }

    /**
     * The ShareDialog entry point; it builds the same content as showShareDialog and shows the
     * same panel.
     */
    @Override
    public void openShareSalonView(String lastId, String lastUserName,
                                   String qaId) {
        ShareContent share = buildShareContent(lastId, lastUserName, qaId);

        if (share != null) {
            shareHelper.showSharePanel(rootView, share);
        }
    }

    /**
     * Needs salonDetail to be set and its content to be valid JSON. The title and summary come
     * from which of lastUserName and qaId are empty. The link is type 1 when lastId is empty;
     * otherwise it is type 3, with qaid and an "add_" fragment both set to lastId, e.g. lastId 57
     * gives qaid=57 and fragment add_57.
     */
    private ShareContent buildShareContent(String lastId, String lastUserName,
                                           String qaId) {
        ShareContent shareContent = new ShareContent();
        final Salon salon = salonDetail.getSalon();

        String shareSummary = "";

        if (TextUtils.isEmpty(lastUserName)
                && TextUtils.isEmpty(qaId)) {
            shareContent.title = salon.getTitle() + " - "
                    + "青石茶社";
            shareSummary = salon.getTitle();
        } else if (!TextUtils.isEmpty(qaId)) {
            String salonCreatorName = salonDetail.getCreater().getName();
            shareContent.title = salonCreatorName + "和"
                    + lastUserName + "在"
                    + "青石茶社" + "发表了高见—" + "《"
                    + salon.getTitle() + "》";
            shareSummary = salonCreatorName
                    + "和"
                    + lastUserName + "发表了高见—" + "《"
                    + salon.getTitle() + "》";
        } else {
            shareContent.title = lastUserName + "在"
                    + "青石茶社" + "发表了高见—" + "《"
                    + salon.getTitle() + "》";
            shareSummary = lastUserName + "发表了高见—"
                    + "《" + salon.getTitle() + "》";
        }

        if (TextUtils.isEmpty(lastId)) {
            shareContent.shareURL = "http://share.app.example/?salonid="
                    + salon.getId() + "&type=" + 1;
        } else {
            shareContent.shareURL = "http://share.app.example/?salonid="
                    + salon.getId() + "&type=" + 3 + "&qaid="
                    + lastId + "#add_" + lastId;
        }

        // The image URL starts as the base URL plus the salon's image key, and a content image
        // replaces it only while that value is empty.
        shareContent.imageURL = AppUtils.getImageBaseUrl()
                + salon.getImg();

        // The salon body is stored as a JSON array of Content blocks and parsed here for a text
        // excerpt and a fallback image.
        List<Content> contentArray = new Gson().fromJson(
                salon.getContent(), new com.google.gson.reflect.TypeToken<List<Content>>() {
                }.getType());

        for (int j = 0; j < contentArray.size(); j++) {
            Content content = contentArray.get(j);
            String text = content.getText();

            // Takes the first non-empty text block and keeps at most 40 characters: a
            // 100-character text gives its first 40, a 39-character one is kept whole.
            if (!TextUtils.isEmpty(text)
                    && TextUtils.isEmpty(shareContent.content)) {
                if (text.length() < 40) {
                    shareContent.content = text;
                } else {
                    shareContent.content = text.substring(0, 40);
                }
            }

            String image = content.getImage();

            // An image value of "0" is treated as no image, the same as an empty one.
            if (!TextUtils.isEmpty(image) && !"0".equals(image)
                    && TextUtils.isEmpty(shareContent.imageURL)) {
                shareContent.imageURL = AppUtils.getImageBaseUrl()
                        + image;
            }

            // Stops scanning once both an excerpt and an image URL are set, so later blocks never
            // override the first matches.
            if (shareContent.content.length() > 0
                    && shareContent.imageURL.length() > 0) {
                break;
            }
        }

        // Each channel gets its own text: the Weibo text is the summary plus the link, SMS and
        // email use the salon title and link, and images are dropped from email and SMS.
        shareContent.contentWeChat = shareContent.content;
        shareContent.useTitleForWechatTimeLine = true;
        shareContent.sinaContent = shareSummary + " (分享自@青石茶社） "
                + shareContent.shareURL;
        shareContent.smsContent = salon.getTitle() + " (分享自青石茶社） "
                + shareContent.shareURL;
        shareContent.emailContent = "我在青石分享了一个沙龙给你：\n" + salon.getTitle()
                + "\n" + shareContent.content + "\n" + shareContent.shareURL;
        shareContent.emailTitle = "分享一个沙龙给你";
        shareContent.imageShareIcon = new com.umeng.socialize.media.UMImage(this, R.drawable.share_image_icon);
        shareContent.removeImageFromEmail = true;
        shareContent.removeImageFromSMS = true;

        return shareContent;
    }

    /**
     * A pull reloads only the detail; its success callback then reloads the post list.
     */
    @Override
    public void onRefresh() {
        loadSalonDetail();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a successful take-part screen the post list is fetched again with the spinner
        // shown. After a comment screen the adapter refreshes whatever the result code.
        if (resultCode == RESULT_OK && requestCode == PostAdapter.REQUEST_CODE_TAKE_PART) {
            swipeRefresh.setRefreshing(true);
            loadPostList();
        } else if (requestCode == PostAdapter.REQUEST_CODE_COMMENT) {
            if (postAdapter != null) {
                postAdapter.refresh();
            }
        }

        // Every result is also passed to ShareHelper so that share flows started from this screen
        // get their callbacks.
        if (shareHelper != null) {
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Page tracking starts here and ends in onPause under the same page name, so the two calls
        // stay paired.
        MobclickAgent.onPageStart("参与二级页");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("参与二级页");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // Back closes the share panel first, then the image preview, and leaves the screen only
        // when neither is showing.
        if (shareHelper.isSharePanelShowing()) {
            shareHelper.hideSharePanel();
        } else if (popupHelper.isShowing()) {
            popupHelper.hide();
        } else {
            super.onBackPressed();
        }
    }
}
