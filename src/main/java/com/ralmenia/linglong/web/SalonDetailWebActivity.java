/*
 * Hosts a salon detail page, loaded as a web page from the URL built in getUrl, and connects it to
 * native screens. The page calls handleJs with a method name and a raw argument string. The
 * activity answers by opening editors, viewers, share panels and a bottom popup menu, and reports
 * outcomes back through callJsMethod. The salon detail fetched by queryDetail is kept in
 * mSalonDetail and drives the owner-only title buttons, the favorite state and the list of pinned
 * post ids that the post menu reads. Results from launched screens and local broadcasts about
 * comments or salon edits become page refresh calls, and the three receivers registered from
 * initView are unregistered in onDestroy.
 */
package com.ralmenia.linglong.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.ReportReasons;
import com.ralmenia.linglong.app.CommentListActivity;
import com.ralmenia.linglong.app.H5Activity;
import com.ralmenia.linglong.app.ImageViewerActivity;
import com.ralmenia.linglong.app.LoginOrRegistActivity;
import com.ralmenia.linglong.app.PostEditorActivity;
import com.ralmenia.linglong.app.ProductsListActivity;
import com.ralmenia.linglong.app.SalonCategoryActivity;
import com.ralmenia.linglong.app.SalonEditorNewActivity;
import com.ralmenia.linglong.app.UserDetailActivity;
import com.ralmenia.linglong.api.CommodityApi;
import com.ralmenia.linglong.api.ReportService;
import com.ralmenia.linglong.api.ResultCallback;
import com.ralmenia.linglong.api.SalonApi;
import com.ralmenia.linglong.api.EventLogger;
import com.ralmenia.linglong.api.UserApi;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.ActLikeResponse;
import com.ralmenia.linglong.model.GreatePost;
import com.ralmenia.linglong.model.ImgsInfo;
import com.ralmenia.linglong.model.PermissionResponse;
import com.ralmenia.linglong.model.Post;
import com.ralmenia.linglong.model.Result;
import com.ralmenia.linglong.model.SalonDetail;
import com.ralmenia.linglong.model.ShareContent;
import com.ralmenia.linglong.model.UserInfo;
import com.ralmenia.linglong.service.SocketService;
import com.ralmenia.linglong.utils.PrefsUtils;
import com.ralmenia.linglong.utils.ShareDialog;
import com.ralmenia.linglong.utils.ShareHelper;
import com.ralmenia.linglong.utils.ToastUtils;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.widget.FollowDialog;
import com.ralmenia.linglong.widget.ConfirmDialog;
import com.ralmenia.linglong.widget.LimitDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SalonDetailWebActivity extends BaseXWalkActivity implements
        View.OnClickListener, PopupWindow.OnDismissListener, ShareDialog.ShareListener {

    public static final String TAG = SalonDetailWebActivity.class
            .getSimpleName();
    public static final int MSG_SHARE = 10;
    /**
     * Intent extra carrying the salon id. getUrl reads it and falls back to 0 when it is absent.
     */
    public static final String EXTRA_SALON_ID = "extra_salon_id";

    private ShareHelper mShareManager;

    /**
     * Latest detail delivered by queryDetail, null until the first successful response.
     * openSingleShareView, takePart and startEditSalonActivity check it for null; the other
     * readers use it directly.
     */
    private SalonDetail mSalonDetail;
    private ViewGroup rl_root;
    private Button btn_first;

    private Button btn_second;

    private Button btn_thirdly;

    private Button btn_forth;

    /**
     * popupView and mPopup form one bottom menu shared by the sort menu and the per-post menu. Its
     * four buttons are relabelled, shown or hidden, and rewired each time either menu opens.
     */
    private View popupView;
    private PopupWindow mPopup;

    /**
     * Overlay made visible by showPopupWindow and hidden again in onDismiss, so it tracks whether
     * the popup is open.
     */
    private View v_temp;

    /**
     * Paired with collection_strs by index: slot 0 is the favorited look and slot 1 the
     * not-favorited look. changeCollectionIcon picks the slot from is_focus.
     */
    private int[] collection_resIds =
            new int[] { R.drawable.salon_detail_bottom_collection,
                    R.drawable.salon_detail_bottom_not_collection };
    private String[] collection_strs = new String[] { "已收藏", "收藏" };

    private TextView tv_collection;

    private ImageView iv_collection;

    /**
     * State of the owner's privilege toggle. It starts false and flips on every rl_vip click,
     * after the matching setVip value has been sent to the page.
     */
    private boolean isOpenVip;

    /**
     * Assigned only in the owner branch of mSalonDetailCallback, which is also the only branch
     * that makes rl_vip visible and clickable.
     */
    private ImageView iv_vip;

    public static final String EXTRA_SALON_ = "extra_salon_";
    /**
     * The three receivers are created and registered together in initReceiver and unregistered
     * together in onDestroy.
     */
    private BroadcastReceiver addCommentReceiver;
    private BroadcastReceiver deleteCommentReceiver;
    private BroadcastReceiver salonUpdateReceiver;
    /**
     * Local broadcast actions these receivers listen for: a comment added, a comment deleted, and
     * the salon updated.
     */
    public static final String RECEIVER_ADD_COMMEND = "RECEIVER_ADD_COMMEND";

    public static final String RECEIVER_DELETE_COMMEND =
            "RECEIVER_DELETE_COMMEND";
    public static final String RECEIVER_UPDATE_SALON = "RECEIVER_UPDATE_SALON";

    /**
     * Request codes used with startActivityForResult. onActivityResult switches on them, and the
     * codes it does not list fall into its default case.
     */
    public static final int REQUEST_CODE_EDIT_SALON = 0x01;
    public static final int REQUEST_CODE_TAKE_PART = 0x02;

    public static final int REQUEST_CODE_FOLDED_POST = 0x03;

    public static final int REQUEST_CODE_COMMENT = 0x04;
    public static final int REQUEST_CODE_FOLD = 0x05;

    /**
     * Actions this screen broadcasts to the rest of the app after a favorite change or after a
     * successful delete.
     */
    public static final String ACTION_SALON_FAV_CHANGED =
            "ACTION_SALON_FAV_CHANGED";
    public static final String ACTION_SALON_DELETED = "ACTION_SALON_DELETED";
    /**
     * Assigned only in getUrl. Every API call, the FoldWebActivity extra and the share and report
     * requests read it, so they see 0 until getUrl has run.
     */
    private int mSalonId;
    /**
     * Post whose comment list openCommentList opened last. The comment receivers pass this id to
     * the page so the page adjusts the right post.
     */
    private int currPostId;
    /**
     * Created during construction, which for an Activity happens on the main thread, so the
     * runnables posted to it run there. It is used only for the delayed refresh after an unpin.
     */
    private Handler mDelayHandler = new Handler();

    /**
     * Handles getSalonDetail results, both for the first load from initData and for reloads
     * triggered by salonUpdateReceiver.
     */
    private ResultCallback<SalonDetail> mSalonDetailCallback =
            new ResultCallback<SalonDetail>() {

                @Override
                public void onSuccess(SalonDetail result) {
                    mSalonDetail = result;
                    // The title buttons and favorite widgets are set up only for a valid logged-in
                    // account. For guests the layout's own visibility stays unchanged.
                    if (Account.isValidAccount(Account.getAccount())) {

                        // Owner branch, taken when the creator id equals the current user id. Edit
                        // and title-favorite icons appear, delete appears when allowed, and the
                        // VIP row replaces the bottom collection row.
                        if (mSalonDetail.getSalon().getCreaterId() == Account
                                .getAccount().getUserid()) {
                            // The server's del_btn flag gates the delete icon; zero or a negative
                            // value leaves it hidden.
                            if (mSalonDetail.getDel_btn() > 0) {
                                ImageView iv_delete =
                                        (ImageView) findViewById(R.id.iv_right_4);
                                iv_delete.setVisibility(View.VISIBLE);
                                iv_delete
                                        .setOnClickListener(deleteClickListener);
                                iv_delete
                                        .setImageResource(R.drawable.salon_delete_icon);
                            }
                            ImageView iv_edit =
                                    (ImageView) findViewById(R.id.iv_right_5);
                            iv_edit.setVisibility(View.VISIBLE);
                            iv_edit.setOnClickListener(editClickListener);
                            iv_edit.setImageResource(R.drawable.salon_detail_title_edit_normal);
                            ImageView iv_title_collection =
                                    (ImageView) findViewById(R.id.iv_right_6);
                            iv_title_collection.setVisibility(View.VISIBLE);
                            iv_title_collection
                                    .setOnClickListener(collectionClickListener);
                            // is_focus 0 means not yet favorited, so the icon offers favoriting;
                            // any other value offers cancelling.
                            if (mSalonDetail.getSalon().getIs_focus() == 0) {
                                iv_title_collection
                                        .setImageResource(R.drawable.salon_detail_title_fav);
                            } else {
                                iv_title_collection
                                        .setImageResource(R.drawable.salon_detail_title_cancel_fav);
                            }

                            findViewById(R.id.rl_vip).setVisibility(
                                    View.VISIBLE);
                            findViewById(R.id.rl_collection).setVisibility(
                                    View.GONE);
                            findViewById(R.id.rl_vip)
                                    .setOnClickListener(SalonDetailWebActivity.this);
                            iv_vip = (ImageView) findViewById(R.id.iv_vip);
                        } else {
                            // Non-owners get the bottom collection row, whose tv_collection click
                            // goes through onClick to clickedCollection.
                            findViewById(R.id.rl_vip).setVisibility(View.GONE);
                            findViewById(R.id.rl_collection).setVisibility(
                                    View.VISIBLE);
                        }

                        // Runs for owners and non-owners alike, keeping the title icon, bottom
                        // text and bottom icon in step with is_focus.
                        changeCollectionIcon();
                    }

                    // Seeds greatPostIds with the pinned posts' ids so showTakePartMenu can offer
                    // unpin for them. Each response appends to the list, reloads included; nothing
                    // here clears it first.
                    List<GreatePost> greateposts =
                            mSalonDetail.getGreateposts();
                    if (greateposts != null && greateposts.size() > 0) {
                        for (int i = 0; i < greateposts.size(); i++) {
                            greatPostIds.add(greateposts.get(i).getId());
                        }

                    }

                }

                @Override
                public void onError(String errMsg, int errCode) {
                    // Shows the server message, or a fixed unknown-error text when the message is
                    // null or empty.
                    String text = "未知错误";
                    if (!TextUtils.isEmpty(errMsg)) {
                        text = errMsg;
                    }
                    Toast.makeText(SalonDetailWebActivity.this, text,
                            Toast.LENGTH_SHORT).show();
                }
            };
    /**
     * Ids of pinned posts as this screen knows them. The list is filled from the detail response,
     * grows when pin is chosen and shrinks when unpin is chosen in the post menu.
     */
    private List<Integer> greatPostIds = new ArrayList<Integer>();
    /**
     * Set on the title delete icon only for owners with del_btn set. doDelete asks for
     * confirmation before any request is made.
     */
    private View.OnClickListener deleteClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    doDelete();
                }
            };
    /**
     * Title favorite icon for owners. It shares clickedCollection with the bottom collection text
     * non-owners see.
     */
    private View.OnClickListener collectionClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    clickedCollection();
                }
            };
    /**
     * Opens the salon editor, then logs an EditSalonEvent tagged with the clicked view id and the
     * duiuuid preference, or an empty string when that preference is unset.
     */
    private View.OnClickListener editClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    startEditSalonActivity();
                    EventLogger.logEvent(
                            PrefsUtils.getString(LinglongApplication.getAppContext(),
                                    "duiuuid", ""),
                            "LSSalonDetailViewController", "EditSalonEvent",
                            String.valueOf(v.getId()), "0");
                }
            };
    /**
     * Result of an unfavorite request. On success is_focus becomes 0, the icons update and
     * ACTION_SALON_FAV_CHANGED goes out to other screens. On error is_focus is set back to 1, the
     * state that led clickedCollection to unfavorite.
     */
    private ResultCallback<ActLikeResponse> mSalonUnFavCallback =
            new ResultCallback<ActLikeResponse>() {

                @Override
                public void onSuccess(ActLikeResponse result) {
                    mSalonDetail.getSalon().setIs_focus(0);
                    changeCollectionIcon();
                    Intent fav = new Intent(ACTION_SALON_FAV_CHANGED);
                    LocalBroadcastManager.getInstance(
                            LinglongApplication.getAppContext()).sendBroadcast(fav);
                    Toast.makeText(SalonDetailWebActivity.this, "已取消收藏",
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(String errMsg, int errCode) {
                    mSalonDetail.getSalon().setIs_focus(1);
                changeCollectionIcon();
                    String text = "未知错误";
                    if (!TextUtils.isEmpty(errMsg)) {
                        text = errMsg;
                    }
                    Toast.makeText(SalonDetailWebActivity.this, text,
                            Toast.LENGTH_SHORT).show();
                }
            };

    /**
     * Mirror of the unfavorite callback: success sets is_focus to 1 and broadcasts the change; an
     * error restores 0, the state that led clickedCollection to favorite.
     */
    private ResultCallback<ActLikeResponse> mSalonFavCallback =
            new ResultCallback<ActLikeResponse>() {

                @Override
                public void onSuccess(ActLikeResponse result) {
                    mSalonDetail.getSalon().setIs_focus(1);
                    changeCollectionIcon();
                    Toast.makeText(SalonDetailWebActivity.this,
                            "收藏成功，你会在首页看到此沙龙最新动态。", Toast.LENGTH_SHORT).show();
                    Intent fav = new Intent(ACTION_SALON_FAV_CHANGED);
                    LocalBroadcastManager.getInstance(
                            LinglongApplication.getAppContext()).sendBroadcast(fav);
                }

                @Override
                public void onError(String errMsg, int errCode) {
                mSalonDetail.getSalon().setIs_focus(0);
                changeCollectionIcon();
                    String text = "未知错误";
                    if (!TextUtils.isEmpty(errMsg)) {
                        text = errMsg;
                    }
                    Toast.makeText(SalonDetailWebActivity.this, text,
                            Toast.LENGTH_SHORT).show();
                }
            };

    @Override
    public int getLayout() {
        return R.layout.activity_salon_detail_web;
    }

    /**
     * Turns app-wide local broadcasts into page calls. It uses the application-context
     * LocalBroadcastManager instance, the same instance onDestroy unregisters from.
     */
    private void initReceiver() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(LinglongApplication.getAppContext());
        addCommentReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A comment was added elsewhere: pass currPostId and 1 to the page's eidtComment.
                callJsMethod("eidtComment",String.valueOf(currPostId),String.valueOf(1));
            }
        };

        deleteCommentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A comment was deleted: same page call with 0 in place of 1.
                callJsMethod("eidtComment",String.valueOf(currPostId),String.valueOf(0));
            }
        };

       salonUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reloads the native detail, so owner buttons and favorite state update, and also
                // asks the page to refresh itself.
                queryDetail();
                callJsMethod("refreshSalon");
            }
        };

        broadcastManager.registerReceiver(addCommentReceiver,
                new IntentFilter(RECEIVER_ADD_COMMEND));
        broadcastManager.registerReceiver(salonUpdateReceiver,
                new IntentFilter(RECEIVER_UPDATE_SALON));
        broadcastManager.registerReceiver(deleteCommentReceiver,
                new IntentFilter(RECEIVER_DELETE_COMMEND));
    }

    /**
     * Starts the detail request; its result arrives later in mSalonDetailCallback.
     */
    private void initData() {
        queryDetail();
    }

    /**
     * Title bar: back, the share-more icon that opens the full share panel, and two direct-share
     * icons. It calls mShareManager, so initView must create that first.
     */
    private void initTitleView() {
        View iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        findViewById(R.id.ll_imgs).setVisibility(View.VISIBLE);
        ImageView iv_right = (ImageView) findViewById(R.id.iv_right_3);
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setOnClickListener(this);
        iv_right.setImageResource(R.drawable.share_more);
        // Direct WeChat share buttons only when WeChat sharing is available
        if (mShareManager.isWeixinAvailable()) {
            ImageView iv_other_1 = (ImageView) findViewById(R.id.iv_right_2);
            iv_other_1.setVisibility(View.VISIBLE);
            iv_other_1.setOnClickListener(this);
            iv_other_1.setImageResource(R.drawable.share_weixin_friend_small);
            ImageView iv_other_2 = (ImageView) findViewById(R.id.iv_right_1);
            iv_other_2.setVisibility(View.VISIBLE);
            iv_other_2.setOnClickListener(this);
            iv_other_2.setImageResource(R.drawable.share_weixin_small);
        }
    }

    /**
     * Order matters: mShareManager is created before initTitleView uses it, initData starts the
     * request that reads mSalonId from getUrl, and the popup buttons must exist before any menu
     * handler runs.
     */
    @Override
    public void initView() {
        rl_root = (ViewGroup) findViewById(R.id.rl_root);
        mShareManager = new ShareHelper(this);
        tv_collection = (TextView) findViewById(R.id.tv_collection);
        tv_collection.setOnClickListener(this);
        iv_collection = (ImageView) findViewById(R.id.iv_collection);
        findViewById(R.id.btn_take_part).setOnClickListener(this);
        v_temp = findViewById(R.id.v_temp);
        initTitleView();
        initData();
        initPopup();
        initReceiver();
    }

    /**
     * Builds the full-screen bottom menu once. The transparent background drawable together with
     * outside-touchable lets touches outside the content dismiss it, while btn_cancel and the root
     * view route through onClick, which dismisses first.
     */
    private void initPopup() {
        ColorDrawable dw = new ColorDrawable();
        dw.setColor(Color.TRANSPARENT);
        popupView =
                this.getLayoutInflater().inflate(
                        R.layout.popup_filter_salon_detail, null);
        popupView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        popupView.findViewById(R.id.rl_popup_root).setOnClickListener(this);
        // btn_first to btn_thirdly get listeners only from showSortMenu or showTakePartMenu;
        // btn_forth is wired only by showTakePartMenu.
        btn_first = (Button) popupView.findViewById(R.id.btn_first);
        btn_second = (Button) popupView.findViewById(R.id.btn_second);
        btn_thirdly = (Button) popupView.findViewById(R.id.btn_thirdly);
        btn_forth = (Button) popupView.findViewById(R.id.btn_forth);
        mPopup =
                new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        mPopup.setBackgroundDrawable(dw);
        mPopup.setTouchable(true);
        mPopup.setOutsideTouchable(true);
        mPopup.setAnimationStyle(R.style.popwin_anim_style);
        mPopup.setOnDismissListener(this);
    }

    /**
     * Dismisses the popup for every click. Popup buttons therefore close the menu before acting,
     * and title clicks close any menu left open.
     */
    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        if (mPopup != null) {
            mPopup.dismiss();
        }
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_take_part:
                clickParticipation(v);
                break;
            // Sort options labelled by showSortMenu as replied-by-owner, followed and all. Each
            // sends its fixed code to the page: first '3', second '6', third '5'.
            case R.id.btn_first:
                callJsMethod("responseInvolveOption","3");
                break;
            case R.id.btn_second:
                callJsMethod("responseInvolveOption","6");
                break;
            case R.id.btn_thirdly:
                callJsMethod("responseInvolveOption","5");
                break;
            // Direct shares skip the panel. iv_right_1 targets SHARE_MEDIA.WEIXIN and iv_right_2
            // targets WEIXIN_CIRCLE, with no post chosen.
            case R.id.iv_right_1:
                openSingleShareView(null, null, null,
                        SHARE_MEDIA.WEIXIN);
                break;
            case R.id.iv_right_2:
                openSingleShareView(null, null, null,
                        SHARE_MEDIA.WEIXIN_CIRCLE);
                break;

            case R.id.iv_right_3:
                openShareSalonView(null, null, null);
                break;
            case R.id.tv_collection:
                clickedCollection();
                break;
            // Example: the first click, with isOpenVip false, shows the privilege toast, sets the
            // VIP icon, sends setVip '1' and leaves isOpenVip true. The next click sends '0',
            // restores the ring icon and sets it back to false.
            case R.id.rl_vip:
                if (isOpenVip) {
                    iv_vip.setImageResource(R.drawable.shape_ring_white);
                    callJsMethod("setVip","0");
                } else {
                    ToastUtils.showLong("特权开启\n你可以置顶或折叠参与");
                    iv_vip.setImageResource(R.drawable.vip_icon);
                    callJsMethod("setVip","1");
                }
                isOpenVip = !isOpenVip;
                break;
        }
    }

    /**
     * Builds share content for the salon, optionally pointing at one post through lastId,
     * lastUserName and qaId. When createShareContent returns null no panel appears.
     */
    @Override
    public void openShareSalonView(String lastId, String lastUserName,
            String qaId) {
        ShareContent content =
                ShareHelper.createShareContent(this, mSalonDetail, lastId,
                        lastUserName, qaId);
        if (content != null) {
            mShareManager.showSharePanel(rl_root, content);
        }
    }

    /**
     * Counterpart of showPopupWindow: hides the overlay however the popup was closed.
     */
    @Override
    public void onDismiss() {
        v_temp.setVisibility(View.GONE);
    }
    /**
     * Dispatcher for calls from the page. methodName selects the handler and para is its raw
     * argument, usually a JSON object string. Names not listed fall through and are ignored.
     * JSONException from handlers using getInt or getString on a missing key propagates to the
     * caller.
     */
    @Override
    protected void handleJs(String methodName, String para) throws JSONException {

        switch (methodName) {
            case "openUserDetail":
                openUserDetail(para);
                break;
            case "reportSalon":
                reportSalon();
                break;

            case "openCommentList":
                openCommentList(para);
                break;
            case "shareTakePart":
                shareTakePart(para);
                break;
            case "showTakePartMenu":
                showTakePartMenu(para);
                break;
            case "setUserLogin":
                setUserLogin();
                break;
            case "clickImage":
                clickImage(para);
                break;
            case "clickLink":
                clickLink(para);
                break;
            case "toast":
                toast(para);
                break;
            case "clickHeaderTag":
                clickHeaderTag();
                break;
            case "publishTakeAnswer":
                publishTakeAnswer(para);
                break;
            case "showFriendParise":
                showFriendParise(para);
                break;
            case "openShopInfoDetail":
                openShopInfoDetail();
                break;
            case "showSortMenu":
                showSortMenu();
                break;
            case "showFoldTakePart":
                showFoldTakePart();
                break;
            case "editTakePart":
                editTakePart(para);
                break;
            case "deleteInvolve":
                deleteInvolve(para);
                break;

        }
    }

    /**
     * Confirms deletion of a take-part item at the page's index; a missing index or type becomes 0
     * through optInt. Confirm echoes index and type back to the page's deleteInvolve, and cancel
     * calls it with no arguments, so the page gets an answer either way.
     */
    private void deleteInvolve(String para) throws JSONException {
        JSONObject  jsonObject = NBSJSONObjectInstrumentation.init(para);
        final int index = jsonObject.optInt("index");
        final int type = jsonObject.optInt("type");
        ConfirmDialog.show(this, "确认删除？", "取消", "删除", new ConfirmDialog.ConfirmListener() {
            @Override
            public void sureTodo() {
               callJsMethod("deleteInvolve",String.valueOf(index),String.valueOf(type));
            }
        }, new ConfirmDialog.CancelListener() {
            @Override
            public void cancel() {
                callJsMethod("deleteInvolve");
            }
        });

    }

    /**
     * Decodes the post JSON under takePartInfo with Gson and opens the editor in mode 2, passing
     * the post and its own id as the reply id. REQUEST_CODE_TAKE_PART makes a successful save
     * refresh the page.
     */
    private void editTakePart(String para) throws JSONException {
        JSONObject  jsonObject = NBSJSONObjectInstrumentation.init(para);
        String takePartInfo = jsonObject.optString("takePartInfo");
        Gson gson = new Gson();
        Post post = gson.fromJson(takePartInfo, Post.class);

        Intent intent = new Intent(this, PostEditorActivity.class);
        intent.putExtra(
                "extra_salon_id", mSalonDetail.getSalon().getId());
        intent.putExtra("extra_post_type", 2);
        intent.putExtra("extra_reply_id", post.getId());
        intent.putExtra("extra_post", post);
        this.startActivityForResult(intent, REQUEST_CODE_TAKE_PART);
    }

    /**
     * Opens the folded-posts screen with the current detail and id. A successful return refreshes
     * both the salon and its take-part list.
     */
    private void showFoldTakePart() {
        Intent intent = new Intent(this, FoldWebActivity.class);
        intent.putExtra("EXTRA_SALON_DETAIL", mSalonDetail);
        intent.putExtra("EXTRA_SALON_ID", mSalonId);
        startActivityForResult(intent, REQUEST_CODE_FOLD);
    }

    /**
     * Also the only place mSalonId is assigned. The URL carries the account token, user id, salon
     * id and a fixed pf value. Example: user 7 viewing salon 42 gives a query of
     * token=<token>&uid=7&sid=42&pf=123 on the SocketService port.
     */
    @Override
    protected String getUrl() {
        Intent intent = getIntent();
        if (null != intent) {
            mSalonId = intent.getIntExtra(EXTRA_SALON_ID, 0);

        }
        String token = Account.getAccount().getToken();
        int uid = Account.getAccount().getUserid();

        // The page is served locally by SocketService
        String url =
                "http://127.0.0.1:" + SocketService.port
                + "/dist/index.html?token=" + token + "&uid=" + uid
                + "&sid=" + mSalonId
                + "&pf=123";
        return url;
    }

    /**
     * Rebinds the first three buttons to this activity's onClick, replacing any post-specific
     * listeners set by showTakePartMenu. The second to fourth buttons are hidden first, so only
     * btn_forth stays hidden.
     */
    private void showSortMenu() {
        hidePopupItem();
        Button repliedButton = (Button) popupView.findViewById(R.id.btn_first);
        repliedButton.setText("被沙龙主人回应的");
        repliedButton.setVisibility(View.VISIBLE);
        repliedButton.setOnClickListener(SalonDetailWebActivity.this);

        Button followedButton = (Button) popupView.findViewById(R.id.btn_second);
        followedButton.setVisibility(View.VISIBLE);
        followedButton.setText("我关注的");
        followedButton.setOnClickListener(SalonDetailWebActivity.this);
        Button allButton = (Button) popupView.findViewById(R.id.btn_thirdly);
        allButton.setVisibility(View.VISIBLE);
        allButton.setText("全部");
        allButton.setOnClickListener(SalonDetailWebActivity.this);
        showPopupWindow();
    }

    /**
     * Anchored to the root at the bottom. The overlay shown here is hidden again by onDismiss.
     */
    private void showPopupWindow() {
        mPopup.showAtLocation(rl_root, Gravity.BOTTOM, 0, 0);
        v_temp.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the first page of up to 20 commodities for the salon. A logged-in user with exactly
     * one commodity goes straight to its URL in H5Activity. Every other success, guests included,
     * opens ProductsListActivity for the salon. Errors show the server message or a default text.
     */
    private void openShopInfoDetail() {
        CommodityApi.getCommodities(mSalonId + "", "1",
                String.valueOf(20), new ResultCallback<Result>() {

                    @Override
                    public void onSuccess(Result result) {
                        if (Account.hasValidAccount()) {
                            if (!TextUtils.isEmpty(String.valueOf(result
                                    .getCommodity().size()))) {
                                if (result.getCommodity().size() == 1) {
                                    Intent intent = new Intent(
                                            LinglongApplication.getAppContext(),
                                            H5Activity.class);
                                    intent.putExtra("signurl",
                                            result.getCommodity().get(0)
                                                    .getUrl());
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent();
                                    intent.putExtra("salonId", mSalonDetail
                                            .getSalon().getId());
                                    intent.setClass(
                                            SalonDetailWebActivity.this,
                                            ProductsListActivity.class);
                                    startActivity(intent);
                                }
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("salonId", mSalonDetail.getSalon()
                                    .getId());
                            intent.setClass(SalonDetailWebActivity.this,
                                    ProductsListActivity.class);
                            startActivity(intent);
                        }

                    }

                    @Override
                    public void onError(String msg, int errCode) {
                        String text = "未知错误";
                        if (!TextUtils.isEmpty(msg)) {
                            text = msg;
                        }
                        ToastUtils.show(text);
                    }
                });
    }

    /**
     * Shows a follow suggestion only when attCount is 2, 5 or 10; any other count does nothing.
     * Both keys are read with getInt, so a missing key throws JSONException before any request is
     * made.
     */
    private void showFriendParise(String para) throws JSONException {
        JSONObject  jsonObject = NBSJSONObjectInstrumentation.init(para);
        final int friendId = jsonObject.getInt("friendId");
        final int attCount = jsonObject.getInt("attCount");
        if(attCount ==2|| attCount == 5||attCount == 10) {
            UserApi.getUserInfo(friendId + "", new ResultCallback<UserInfo>() {

                @Override
                public void onSuccess(UserInfo result) {
                    // FollowDialog takes a Post, so one is filled with the friend's id, name and
                    // avatar purely to carry them.
                    final Post post = new Post();
                    post.setCreater_id(result.getUserInfo().getId());
                    post.setCreaterName(result.getUserInfo().getName());
                    post.setCreaterHeadImg(result.getUserInfo().getHead_img());

                    FollowDialog mFollowDialog =
                            new FollowDialog(SalonDetailWebActivity.this, 0, attCount,
                                    post);
                    mFollowDialog
                            .setSureListener(new FollowDialog.SureListener() {

                                @Override
                                public void sureToDo() {
                                    // Follows the friend with the fixed '1' argument and toasts
                                    // the outcome; on error the toast shows the raw server
                                    // message.
                                    UserApi.follow(post.getCreater_id() + "", "1",
                                            new ResultCallback<Object>() {

                                                @Override
                                                public void onSuccess(Object result) {
                                                    ToastUtils.show("关注成功");
                                                }

                                                @Override
                                                public void onError(String errMsg,
                                                        int errCode) {
                                                    ToastUtils.show(errMsg);

                                                }
                                            });

                                }
                            });
                    mFollowDialog.show();
                }

                // A failed user lookup is ignored, so no dialog appears.
                @Override
                public void onError(String msg, int errCode) {

                }
            });
        }
    }

    /**
     * takePartId is read before the login check, so a missing key throws even for guests.
     * friend_type 8, 12 or 4 blocks replying with a toast. Otherwise the editor opens in mode 2
     * replying to takePartId, which must parse as an int.
     */
    private void publishTakeAnswer(String para) throws JSONException {
        JSONObject  jsonObject = NBSJSONObjectInstrumentation.init(para);
        String takePartId = jsonObject.getString("takePartId");
        if (AppUtils.checkLogin(this)) {
            int friendType = jsonObject.getInt("friend_type");
            if (friendType == 8 || friendType == 12 || friendType == 4) {
                Toast.makeText(this, "哎呀，你被沙龙嘉宾拉黑，所以无法回应了！",
                        Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, PostEditorActivity.class);
                intent.putExtra("extra_salon_id",
                        mSalonDetail.getSalon().getId());
                intent.putExtra("extra_post_type", 2);
                intent.putExtra("extra_reply_id",
                        Integer.parseInt(takePartId));
                this.startActivityForResult(intent, REQUEST_CODE_TAKE_PART);
            }
        }
    }

    /**
     * Opens the category screen for the salon's label. The label id goes in as a string under both
     * EXTRA_TOPIC_ID and EXTRA_LABEL.
     */
    private void clickHeaderTag() throws JSONException {
        Intent intent = new Intent(this, SalonCategoryActivity.class);
        intent.putExtra("EXTRA_TOPIC",
                mSalonDetail.getSalon().getLabel());
        intent.putExtra("EXTRA_TOPIC_ID",
                String.valueOf(mSalonDetail.getSalon().getLabel_id()));
        intent.putExtra("EXTRA_LABEL",
                String.valueOf(mSalonDetail.getSalon().getLabel_id()));
        startActivity(intent);
    }

    /**
     * Shows the page's message natively; a missing msg key throws JSONException to handleJs.
     */
    private void toast(String para) throws JSONException {
        JSONObject  jsonObject = NBSJSONObjectInstrumentation.init(para);
        String msg = jsonObject.getString("msg");
        ToastUtils.show(msg);

    }

    /**
     * optString yields an empty string when linkUrl is absent, and that value is still passed to
     * openBrowser.
     */
    private void clickLink(String para) throws JSONException {
        JSONObject  jsonObject = NBSJSONObjectInstrumentation.init(para);
        String linkUrl = jsonObject.optString("linkUrl");
        openBrowser(linkUrl);
    }

    /**
     * Hands the URI to whichever app handles ACTION_VIEW. Android throws ActivityNotFoundException
     * when no app can.
     */
    private void openBrowser(String linkUrl) {
        Uri uri = Uri.parse(linkUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);

    }
    /**
     * Unlike the other handlers, para is the ImgsInfo JSON itself rather than an object holding it
     * under a key. The cast lets the URL list go into the intent as a Serializable extra.
     */
    private void clickImage(String para ) throws JSONException {
        Gson gson = new Gson();
        Intent intent = new Intent(this, ImageViewerActivity.class);
        ImgsInfo imgsInfo = gson.fromJson(para,ImgsInfo.class);
        intent.putExtra("EXTRA_IMAGE_URL_ARR", (Serializable) imgsInfo.imageURLArr);
        intent.putExtra("EXTRA_IMAGE_INDEX", imgsInfo.index);
        startActivity(intent);

    }
    /**
     * Called when the page needs a signed-in user; it only opens the login screen.
     */
    private void setUserLogin() {
        Intent intent = new Intent(this, LoginOrRegistActivity.class);
        startActivity(intent);
    }

    /**
     * Builds the per-post menu, and does nothing when para is empty. Everyone gets report on
     * btn_first. The salon owner also gets delete for their own posts of any type but 3, plus fold
     * and pin; a post already in greatPostIds gets unpin instead, with fold and delete hidden.
     * Others get only delete, for their own posts of any type but 3.
     */
    private void showTakePartMenu(String para) throws JSONException {
        if (!TextUtils.isEmpty(para)) {
            boolean isSelfSalon =
                    mSalonDetail.getSalon().getCreaterId() == Account
                            .getAccount().getUserid();
            JSONObject  jsonObject = NBSJSONObjectInstrumentation.init(para);

            String takePartInfo =jsonObject.getString("takePartInfo");
            Gson gson = new Gson();
            final Post post = gson.fromJson(takePartInfo, Post.class);

            // Report is set before hidePopupItem because that helper never touches btn_first.
            btn_first.setText("举报");
            btn_first.setVisibility(View.VISIBLE);
            btn_first.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    mPopup.dismiss();
                    reportPost(post);
                }
            });
            // Clears the second to fourth buttons so entries from an earlier menu do not carry
            // over; the branches below show only what applies.
            hidePopupItem();
            if (isSelfSalon) {
                if (post.getCreater_id() == Account.getAccount().getUserid()
                        && post.getType() != 3) {
                    btn_second.setText("删除");
                    btn_second.setVisibility(View.VISIBLE);
                    btn_second.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSEventTrace.onClickEvent(v);
                            mPopup.dismiss();
                            new ConfirmDialog(SalonDetailWebActivity.this,
                                    true, true, "确定删除？", "取消", "删除",
                                    new ConfirmDialog.ConfirmListener() {

                                        @Override
                                        public void sureTodo() {
                                            // The confirmed delete sends the post id with action
                                            // code 7 to the page's responseDot.
                                            callJsMethod("responseDot",String.valueOf(post.getId()),String.valueOf(7));

                                        }
                                    }).show();

                        }
                    });
                }
                btn_thirdly.setText("折叠");
                btn_thirdly.setVisibility(View.VISIBLE);
                btn_thirdly.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSEventTrace.onClickEvent(v);
                        mPopup.dismiss();
                        // Fold sends the post id with action code 2.
                        callJsMethod("responseDot",String.valueOf(post.getId()),String.valueOf(2));

                    }
                });

                btn_forth.setText("置顶");
                btn_forth.setVisibility(View.VISIBLE);
                btn_forth.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSEventTrace.onClickEvent(v);
                        mPopup.dismiss();
                        // Pin sends action code 1 and records the id, so reopening the menu for
                        // this post offers unpin.
                        callJsMethod("responseDot",String.valueOf(post.getId()),"1");
                        greatPostIds.add(post.getId());

                    }

                });
                // An already pinned post gets the unpin action instead
                for (int i = 0; i < greatPostIds.size(); i++) {
                    // Matches the post against the known pinned ids; finding one switches
                    // btn_forth to unpin.
                    if (greatPostIds.get(i) == post.getId()) {
                        btn_forth.setText("取消置顶");
                        btn_forth.setVisibility(View.VISIBLE);
                        // Index captured so the unpin listener knows which list entry to drop.
                        final int pinnedIndex = i;
                        btn_forth.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                NBSEventTrace.onClickEvent(v);
                                mPopup.dismiss();
                                // Unpin sends action code 3, then asks the page to refresh 50 ms
                                // later through mDelayHandler.
                                callJsMethod("responseDot",String.valueOf(post.getId()),"3");
                                mDelayHandler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        callJsMethod("refreshSalon");
                                    }
                                }, 50);

                                // get returns an Integer, so this call is remove(Object): it drops
                                // the first entry equal to that id rather than removing by
                                // position.
                                greatPostIds.remove(greatPostIds.get(pinnedIndex));

                            }

                        });
                        // A pinned post offers only report and unpin. The break stops at the first
                        // matching id.
                        btn_thirdly.setVisibility(View.GONE);
                        btn_second.setVisibility(View.GONE);
                        break;
                    }

                }
            } else {
                // Non-owner branch: only the post's author can delete, through the static
                // ConfirmDialog.show, with the same action code 7.
                if (post.getCreater_id() == Account.getAccount().getUserid()
                        && post.getType() != 3) {
                    btn_second.setText("删除");
                    btn_second.setVisibility(View.VISIBLE);
                    btn_second.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSEventTrace.onClickEvent(v);
                            mPopup.dismiss();
                            ConfirmDialog.show(SalonDetailWebActivity.this, "确认删除？", "取消", "删除",
                                    new ConfirmDialog.ConfirmListener() {

                                        @Override
                                        public void sureTodo() {
                                            callJsMethod("responseDot",String.valueOf(post.getId()),String.valueOf(7));
                                        }
                                    });

                        }
                    });
                }
            }
            // The popup opens even when only the report entry is visible.
            SalonDetailWebActivity.this.showPopupWindow();
        }

    }

    /**
     * Type 1 or 3 shares the post's own id. Type 2 shares its reply_id, passing 'answerName' as
     * qaId. Any other type shares nothing.
     */
    private void shareTakePart(String para) throws JSONException {
        JSONObject  jsonObject = NBSJSONObjectInstrumentation.init(para);
        String takePartInfo = jsonObject.getString("takePartInfo");
        Gson gson = new Gson();
        Post post = gson.fromJson(takePartInfo, Post.class);
        int type = post.getType();
        if (type == 1 || type == 3) {
            openShareSalonView(String.valueOf(post.getId()),
                    post.getCreaterName(), null);
        } else if (type == 2) {
            openShareSalonView(String.valueOf(post.getReply_id()),
                    post.getCreaterName(), "answerName");
        }
    }

    /**
     * friend_type 8 blocks commenting with a toast. Otherwise takeId is read with optInt,
     * defaulting to 0, and is stored in currPostId so later comment broadcasts target it. An
     * analytics event is logged after the list opens.
     */
    private void openCommentList(String para) throws JSONException {
        JSONObject  jsonObject = NBSJSONObjectInstrumentation.init(para);
        int friendType = jsonObject.getInt("friend_type");
        if ( friendType == 8) {
            Toast.makeText(this, "哎呀，你被沙龙嘉宾拉黑，所以无法评论了！",
                    Toast.LENGTH_SHORT).show();
        } else  {
            Intent intent = new Intent(this, CommentListActivity.class);
            intent.putExtra("extra_post_id",jsonObject.optInt("takeId"));
            currPostId = jsonObject.optInt("takeId");
            startActivityForResult(intent,REQUEST_CODE_COMMENT);
            com.umeng.analytics.MobclickAgent.onEvent(this, "GotoCommentListEvent");
        }


    }

    /**
     * After the login check, the chosen dialog position is mapped to a reason key with keyAt. The
     * dialog's item order must therefore match REPORT_REASONS. The salon id is sent as both the
     * first and third argument.
     */
    private void reportSalon() {
        if (AppUtils.checkLogin(this)) {
            AppUtils.showReportDialog(this, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SalonApi.reportSalon(mSalonId + "", "2", mSalonId + "",
                            String.valueOf(ReportReasons.REPORT_REASONS.keyAt(which)),
                            new ResultCallback<Object>() {

                                @Override
                                public void onSuccess(Object result) {
                                    Toast.makeText(SalonDetailWebActivity.this,
                                            "举报成功！", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(String errMsg,
                                        int errCode) {
                                    if(errMsg != null) {
                                        Toast.makeText(
                                                SalonDetailWebActivity.this, errMsg,Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            });
        }
    }

    /**
     * Same reason mapping as reportSalon, but for one post. A null post makes the dialog choice do
     * nothing, and any failure that carries a message shows a generic failure toast.
     */
    private void reportPost(final Post post) {
        if (AppUtils.checkLogin(this)) {
            AppUtils.showReportDialog(this, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (post != null) {
                        ReportService.reportPost("1", String.valueOf(post.getId()),
                                String.valueOf(ReportReasons.REPORT_REASONS.keyAt(which)),
                                new ResultCallback<Object>() {

                                    @Override
                                    public void onSuccess(Object result) {
                                        ToastUtils.show("举报成功");
                                    }

                                    @Override
                                    public void onError(String errMsg,
                                            int errCode) {
                                        if(errMsg != null) {
                                            ToastUtils.show("举报失败");
                                        }
                                    }
                                });
                    }
                }
            });
        }
    }

    /**
     * para is a JSON object holding userId; a missing key opens the profile with id 0. A parse
     * failure is printed and opens nothing.
     */
    private void openUserDetail(String userId) {
        Intent intent = new Intent();
        try {
            intent.putExtra("extra_user_id", NBSJSONObjectInstrumentation.init(userId).optInt("userId"));
            intent.setClass(this, UserDetailActivity.class);
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The result is handled by mSalonDetailCallback; with mSalonId still 0 the request asks for
     * salon 0.
     */
    private void queryDetail() {
        SalonApi.getSalonDetail(String.valueOf(mSalonId),
                mSalonDetailCallback);

    }

    /**
     * Requires mSalonDetail. The title icon is updated even for non-owners, where it stays hidden.
     * Example: is_focus 0 selects slot 1, the not-favorited text and icon.
     */
    private void changeCollectionIcon() {
        ImageView iv_title_collection = (ImageView) findViewById(R.id.iv_right_6);

        if (mSalonDetail.getSalon().getIs_focus() == 0) {
            iv_title_collection.setImageResource(R.drawable.salon_detail_title_fav);
           tv_collection.setText(collection_strs[1]);
            iv_collection.setImageResource(collection_resIds[1]);
        } else {
            iv_title_collection
                    .setImageResource(R.drawable.salon_detail_title_cancel_fav);
            tv_collection.setText(collection_strs[0]);
            iv_collection.setImageResource(collection_resIds[0]);
        }
    }

    /**
     * Chooses favorite or unfavorite from the current is_focus. Local state changes only in the
     * callbacks, so a rapid second tap sends the same request again.
     */
    private void clickedCollection() {
        if (AppUtils.checkLogin(this)) {
            if (mSalonDetail.getSalon().getIs_focus() == 0) {
                SalonApi.favorite(null, String.valueOf(mSalonId),
                        "1", mSalonFavCallback);

            } else {
                SalonApi.unfavorite(null, String.valueOf(mSalonId),
                        "1", mSalonUnFavCallback);

            }
        }
    }

    /**
     * Only RESULT_OK results reach the switch. A take-part or fold result refreshes the salon and
     * reloads the take-part list with '1'. A comment result calls eidtComment with only '1',
     * unlike the receivers, which also pass currPostId. The edit-salon result does nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_EDIT_SALON:
                    break;
                case REQUEST_CODE_TAKE_PART:
                    callJsMethod("refreshSalon");
                    callJsMethod("refreshInvolve","1");
                    break;
                case REQUEST_CODE_COMMENT:
                    callJsMethod("eidtComment","1");
                    break;
                case REQUEST_CODE_FOLD:
                    callJsMethod("refreshSalon");
                    callJsMethod("refreshInvolve","1");
                    break;
                default:
                    break;
            }
        }
        // Result code 20 reports how many comments were deleted
        if(resultCode == CommentListActivity.RESULT_COMMENTS_DELETED) {
            // Example: deleteCount 3 calls eidtComment('0') three times. A missing extra gives 0
            // and no calls. This check is separate from the RESULT_OK branch.
            int  deleteCount =data.getIntExtra("deleteCount",0) ;
            for(int i = 0;i<deleteCount;i++) {
                callJsMethod("eidtComment","0");
            }
        }
    }

    /**
     * After the login check, logs a WriteDisscuss event and asks the server for posting
     * permission. post_auth must parse as an int: 1 continues to takePart, and any other value
     * shows the daily-limit dialog.
     */
    private void clickParticipation(final View view) {
        if (AppUtils.checkLogin(this)) {
            EventLogger.logEvent(
                    PrefsUtils.getString(LinglongApplication.getAppContext(),
                            "duiuuid", ""), "LSSalonDetailViewController",
                    "WriteDisscuss", String.valueOf(view.getId()), "0");

            SalonApi.getPermission(new ResultCallback<PermissionResponse>() {

                @Override
                public void onSuccess(PermissionResponse result) {
                    if (Integer.parseInt(result.post_auth) == 1) {
                        takePart();
                    } else {
                        new LimitDialog(
                                SalonDetailWebActivity.this,
                                false,
                                true,
                                "抱歉！你达到了\n每天参与沙龙的上限",
                                null, "知道了", new LimitDialog.LimitListener() {

                            @Override
                            public void sureTodo() {

                            }

                            @Override
                            public void contentClicked() {
                                // Tapping the dialog's content opens a web page with the account
                                // token, id '1' and platform 'android' as parameters.
                                HashMap<String, String> params =
                                        new HashMap<String, String>();
                                params.put("token", Account.getAccount()
                                        .getToken());
                                params.put("id", "1");
                                params.put("p", "android");
                                openWebview(
                                        "http://m.webapp.example/html/medal.html",
                                        params);

                            }
                        }).show();

                    }
                }

                // A failed permission request is ignored, so nothing happens on screen.
                @Override
                public void onError(String errMsg, int errCode) {

                }
            });

        }

    }

    /**
     * Re-checks login and that the detail is loaded. The creator's friend_type is a string parsed
     * to int, and 8 or 12 blocks taking part. Otherwise the editor opens in mode 1, a new
     * take-part, with the salon's rules and title.
     */
    private void takePart() {
        if (mSalonDetail != null && AppUtils.checkLogin(this)) {
            int type = Integer
                    .parseInt(mSalonDetail.getCreater().getFriend_type());
            if (type == 8 || type == 12) {
                Toast.makeText(this, "哎呀，你被沙龙主人拉黑，所以无法参与了！",
                        Toast.LENGTH_SHORT).show();
            } else {
                Intent intent =
                        new Intent(this, PostEditorActivity.class);
                intent.putExtra("extra_salon_id",
                        mSalonId);
                intent.putExtra("EXTRA_RULES",
                        mSalonDetail.getSalon().getRules());
                intent.putExtra("extra_post_type", 1);
                intent.putExtra("EXTRA_TITLE",
                        mSalonDetail.getSalon().getTitle());
                startActivityForResult(intent, REQUEST_CODE_TAKE_PART);
            }
        }
    }

    /**
     * Leaves btn_first alone because every menu sets that button itself.
     */
    private void hidePopupItem() {
        btn_second.setVisibility(View.GONE);
        btn_thirdly.setVisibility(View.GONE);
        btn_forth.setVisibility(View.GONE);
    }

    /**
     * Unregisters exactly the three receivers registered in initReceiver, on the same manager
     * instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager
                .getInstance(LinglongApplication.getAppContext());
        broadcastManager.unregisterReceiver(addCommentReceiver);
        broadcastManager.unregisterReceiver(deleteCommentReceiver);
        broadcastManager.unregisterReceiver(salonUpdateReceiver);
    }

    /**
     * Unlike openShareSalonView, returns silently until the detail has loaded, then shares
     * straight to the given platform without the panel.
     */
    private void openSingleShareView(String lastId, String lastUserName,
            String qaId, SHARE_MEDIA platform) {
        if (mSalonDetail != null) {
            ShareContent content =
                    ShareHelper.createShareContent(this, mSalonDetail,
                            lastId, lastUserName, qaId);
            if (content != null) {
                mShareManager.share(content, platform);
            }
        }
    }


    /**
     * Deletes only after confirmation. On success it broadcasts ACTION_SALON_DELETED and finishes.
     * The toasts use the application context so they outlive this activity.
     */
    public void doDelete() {
        new AlertDialog.Builder(this).setMessage("确定删除此沙龙么?")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SalonApi.deleteSalon(String.valueOf(mSalonId),new ResultCallback<Object>() {
                            @Override
                            public void onSuccess(Object result) {
                                Toast.makeText(LinglongApplication.getAppContext(), "已成功删除沙龙",
                                        Toast.LENGTH_SHORT).show();
                                Intent delete = new Intent(ACTION_SALON_DELETED);
                                LocalBroadcastManager.getInstance(
                                        LinglongApplication.getAppContext()).sendBroadcast(delete);
                                finish();

                            }

                            @Override
                            public void onError(String errMsg, int errCode) {
                                String text = "出现错误";
                                if (errMsg != null) {
                                    text = errMsg;
                                }
                                Toast.makeText(LinglongApplication.getAppContext(), text,
                                        Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                }).show();

    }

    /**
     * Opens the editor titled for editing, passing the salon converted with toDraft as the draft
     * to edit. Nothing happens before the detail has loaded.
     */
    private void startEditSalonActivity() {
        if (mSalonDetail != null) {
            Intent intent =
                    new Intent(this, SalonEditorNewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_SALON_TITLE", "编辑沙龙");
            bundle.putSerializable("extra_salon_draft",
                    mSalonDetail.getSalon().toDraft());
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_EDIT_SALON);
        }
    }


}
