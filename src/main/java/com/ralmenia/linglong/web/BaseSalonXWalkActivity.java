/*
 * Base screen for salon web pages. It turns messages from page script, keyed by a type string,
 * into native actions: opening comment lists, user pages, the browser or the post editor, sharing,
 * and toasts. It keeps the salon detail that the page sends, for later use in sharing and
 * answering. It runs a bottom popup with a dim overlay and reports comment additions and deletions
 * back to the page through callJsMethod. initView must run first, because it creates the share
 * helper, the popup and the receivers that the other methods use.
 */
package com.ralmenia.linglong.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.Toast;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.ReportReasons;
import com.ralmenia.linglong.app.CommentListActivity;
import com.ralmenia.linglong.app.LoginOrRegistActivity;
import com.ralmenia.linglong.app.PostEditorActivity;
import com.ralmenia.linglong.app.UserDetailActivity;
import com.ralmenia.linglong.api.ReportService;
import com.ralmenia.linglong.api.ResultCallback;
import com.ralmenia.linglong.model.Post;
import com.ralmenia.linglong.model.SalonDetail;
import com.ralmenia.linglong.model.ShareContent;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.ShareHelper;
import com.ralmenia.linglong.utils.ToastUtils;
import com.ralmenia.linglong.widget.ConfirmDialog;
import com.ralmenia.linglong.widget.ConfirmDialog.ConfirmListener;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply handleOtherJs for types not handled here, and fill the popup buttons by
 * calling showReportItem, showDeleteItem and hidePopupItem before showPopupWindow.
 */
public abstract class BaseSalonXWalkActivity extends BaseXWalkActivity implements OnClickListener,
        OnDismissListener {


    protected PopupWindow mPopup;
    protected View popupView;
    public final static String EXTRA_SALON_ID = "EXTRA_SALON_ID";
    public final static String EXTRA_SALON_DETAIL = "EXTRA_SALON_DETAIL";
    /**
     * btn_first is set up as the report action and btn_second as the delete action; here the third
     * and fourth buttons are only ever hidden.
     */
    protected Button btn_first, btn_second, btn_thirdly, btn_forth;
    /**
     * Holds the post whose comment list was opened last, so the comment broadcasts can tell the
     * page which post changed.
     */
    protected int currPostId;
    protected ViewGroup rl_root;
    /**
     * Overlay view that is shown while the popup is open and hidden again in onDismiss.
     */
    protected View v_temp;
    private ShareHelper mShareManager;
    /**
     * Stays null until the page sends getSalonInfo; sharing and publishTakeAnswer both read it.
     */
    protected SalonDetail mSalonDetail;
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver addCommentReceiver;
    private BroadcastReceiver deleteCommentReceiver;

    @Override
    public void initView() {
        mShareManager = new ShareHelper(this);
        rl_root = (ViewGroup) findViewById(R.id.rl_root);
        v_temp = findViewById(R.id.v_temp);
        initPopup();
        initReceiver();
    }

    @Override
    protected void handleJs(String type, String json) throws JSONException {
        // Unknown types go to the subclass, and a JSONException from any handler is passed on to
        // the caller.
        switch (type) {
            case "openCommentList":
                openCommentList(json);
                break;
            case "shareTakePart":
                shareTakePart(json);
                break;
            case "openUserDetail":
                openUserDetail(json);
                break;
            case "toast":
                toast(json);
                break;
            case "getSalonInfo":
                getSalonInfo(json);
                break;
            case "clickLink":
                clickLink(json);
                break;
            case "publishTakeAnswer":
                publishTakeAnswer(json);
                break;
            case "setUserLogin":
                setUserLogin();
                break;
            default:
                handleOtherJs(type, json);
                break;
        }
    }

    private void getSalonInfo(String json) throws JSONException {
        JSONObject jObject = new JSONObject(json);
        // getString throws if the key is missing, which leaves the previous detail unchanged.
        String salonInfo = jObject.getString("salonInfo");
        Gson gson = new Gson();
        mSalonDetail = gson.fromJson(salonInfo,
                SalonDetail.class);
    }

    private void initPopup() {

        // The popup needs a background drawable so that outside touches can dismiss it; a
        // transparent one keeps it invisible.
        ColorDrawable dw = new ColorDrawable();
        dw.setColor(Color.TRANSPARENT);
        popupView = getLayoutInflater().inflate(R.layout.popup_filter_salon_detail, null);
        //底部取消按钮
        popupView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        //透明背景
        popupView.findViewById(R.id.rl_popup_root).setOnClickListener(this);
        btn_first = (Button) popupView.findViewById(R.id.btn_first);
        btn_second = (Button) popupView.findViewById(R.id.btn_second);
        btn_thirdly = (Button) popupView.findViewById(R.id.btn_thirdly);
        btn_forth = (Button) popupView.findViewById(R.id.btn_forth);

        // The popup fills the screen so that taps on its transparent root, which calls onClick,
        // close it.
        mPopup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mPopup.setBackgroundDrawable(dw);
        mPopup.setTouchable(true);
        mPopup.setOutsideTouchable(true);
        mPopup.setAnimationStyle(R.style.popwin_anim_style);
        mPopup.setOnDismissListener(this);
    }

    //显示底部弹框
    protected void showPopupWindow() {
        // Anchored at the bottom of the root layout; the overlay is shown here and hidden in
        // onDismiss, however the popup is closed.
        mPopup.showAtLocation(rl_root, Gravity.BOTTOM, 0, 0);
        v_temp.setVisibility(View.VISIBLE);
    }

    //弹框消失时隐藏遮盖层
    @Override
    public void onDismiss() {
        v_temp.setVisibility(View.GONE);
    }

    //弹出举报帖子Dialog
    protected void reportPost(final Post post) {
        // When checkLogin returns false, no dialog is shown.
        if (AppUtils.checkLogin(this)) {
            AppUtils.showReportDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (post != null) {
                        // The report kind is "1", and the reason sent is the key stored at the
                        // chosen item index i of REPORT_REASONS.
                        ReportService.report("1", String.valueOf(post.getId()),
                                String.valueOf(ReportReasons.REPORT_REASONS.keyAt(i)),
                                new ResultCallback<Object>() {

                                    @Override
                                    public void onSuccess(Object result) {
                                        ToastUtils.show("举报成功");
                                    }

                                    @Override
                                    public void onError(String error, int errorCode) {
                                        // A null error message gives no toast.
                                        if (error != null) {
                                            ToastUtils.show("举报失败");
                                        }

                                    }
                                }
                        );
                    }
                }
            });
        }
    }

    /**
     * btn_first is left as it is, so only the first item can remain visible.
     */
    protected void hidePopupItem() {
        btn_second.setVisibility(View.GONE);
        btn_thirdly.setVisibility(View.GONE);
        btn_forth.setVisibility(View.GONE);
    }


    private void clickLink(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // optString gives an empty string for a missing key, and openBrowser then shows the
        // address-error toast.
        String link = object.optString("linkUrl");
        openBrowser(link);
    }

    private void openBrowser(String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else {
            ToastUtils.show("地址错误");
        }
    }

    protected void openCommentList(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // friend_type is required here, since getInt throws when it is missing; the value 8 blocks
        // commenting.
        int friendType = object.getInt("friend_type");
        if (friendType == 8) {
            Toast.makeText(this, "哎呀，你被沙龙嘉宾拉黑，所以无法评论了！", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, CommentListActivity.class);
            intent.putExtra("extra_post_id", object.optInt("takeId"));
            // takeId becomes 0 if it is missing; it is stored so the later comment broadcasts
            // refer to this post.
            currPostId = object.optInt("takeId");
            startActivity(intent);
            MobclickAgent.onEvent(this, "GotoCommentListEvent");
        }
    }

    protected void shareTakePart(String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);
        String takePartInfo = jsonObject.optString("takePartInfo");
        Gson gson = new Gson();

        Post post = gson.fromJson(takePartInfo, Post.class);

        // Types 1 and 3 share the post's own id with no title, type 2 shares its reply id with the
        // "answerName" title, and other types share nothing.
        int type = post.getType();
        if (type == 1 || type == 3) {
            openShareSalonView(String.valueOf(post.getId()), post.getCreaterName(), null);
        } else if (type == 2) {
            openShareSalonView(String.valueOf(post.getReply_id()), post.getCreaterName(), "answerName");
        }
    }

    /**
     * 分享沙龙
     */
    public void openShareSalonView(String takeId, String userName, String title) {
        ShareContent shareContent = ShareHelper.createShareContent(this,
                mSalonDetail, takeId, userName, title);
        // createShareContent may return null, and then no panel appears.
        if (shareContent != null) {
            mShareManager.showSharePanel(rl_root, shareContent);
        }
    }


    protected abstract void handleOtherJs(String type, String json)
            throws JSONException;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check is needed because the receivers exist only if initView ran.
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(deleteCommentReceiver);
            localBroadcastManager.unregisterReceiver(addCommentReceiver);
        }
    }

    private void initReceiver() {
        // The application instance is used rather than the activity, so the manager is not bound
        // to this screen.
        localBroadcastManager = LocalBroadcastManager.getInstance(LinglongApplication.getInstance());
        addCommentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Adding a comment sends 1 to the page and deleting sends 0, both for currPostId.
                callJsMethod("eidtComment", String.valueOf(currPostId), String.valueOf(1));
            }
        };
        deleteCommentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                callJsMethod("eidtComment", String.valueOf(currPostId), String.valueOf(0));
            }
        };
        localBroadcastManager.registerReceiver(addCommentReceiver, new IntentFilter("RECEIVER_ADD_COMMEND"));
        localBroadcastManager.registerReceiver(deleteCommentReceiver, new IntentFilter("RECEIVER_DELETE_COMMEND"));

    }

    @Override
    public void onClick(View v) {
        // Here this only handles the cancel button and the transparent root; the item buttons set
        // their own listeners.
        NBSEventTrace.onClickEvent(v);
        if (this.mPopup != null) {
            this.mPopup.dismiss();
        }
    }

    /**
     * The popup is closed before the confirm dialog opens, and the page is told only after
     * confirmation, with 7 as the fixed second argument.
     */
    protected void showDeleteItem(final Post post) {
        btn_second.setText("删除");
        btn_second.setVisibility(View.VISIBLE);
        btn_second.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                mPopup.dismiss();
                ConfirmDialog.show(BaseSalonXWalkActivity.this,
                        "确认删除？", "取消", "删除", new ConfirmListener() {

                            @Override
                            public void sureTodo() {
                                callJsMethod("responseDot", String.valueOf(post.getId()),
                                        String.valueOf(7));
                            }
                        });

            }
        });
    }

    /**
     * Same as the overload above, but the caller chooses the value sent in place of 7.
     */
    protected void showDeleteItem(final Post post, final int type) {
        btn_second.setText("删除");
        btn_second.setVisibility(View.VISIBLE);
        btn_second.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                mPopup.dismiss();
                ConfirmDialog.show(BaseSalonXWalkActivity.this,
                        "确认删除？", "取消", "删除", new ConfirmListener() {

                            @Override
                            public void sureTodo() {
                                callJsMethod("responseDot", String.valueOf(post.getId()),
                                        String.valueOf(type));
                            }
                        });

            }
        });
    }

    protected void showReportItem(final Post post) {
        btn_first.setText("举报");
        btn_first.setVisibility(View.VISIBLE);
        btn_first.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                mPopup.dismiss();
                // reportPost checks login itself, so logged-out users see only the popup close.
                reportPost(post);
            }
        });
    }

    private void openUserDetail(String json) {
        Intent intent = new Intent();
        // Unlike the other handlers, this one catches a bad payload itself; a missing userId is
        // sent as 0.
        try {
            JSONObject jsonObject = new JSONObject(json);
            intent.putExtra("extra_user_id", jsonObject.optInt("userId"));
            intent.setClass(this, UserDetailActivity.class);
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    private void toast(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        // msg is required; getString throws if it is absent.
        String toast = jsonObject.getString("msg");
        ToastUtils.show(toast);
    }

    private void publishTakeAnswer(String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);
        // takePartId is read before the login check, so a missing key throws even for logged-out
        // users.
        String takePartId = jsonObject.getString("takePartId");
        if (AppUtils.checkLogin(this)) {
            int friendType = jsonObject.getInt("friend_type");
            // Friend types 8, 12 and 4 all block answering.
            if (friendType == 8 || friendType == 12 || friendType == 4) {
                Toast.makeText(this, "哎呀，你被沙龙嘉宾拉黑，所以无法回应了！", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, PostEditorActivity.class);
                // This assumes getSalonInfo has already set mSalonDetail.
                intent.putExtra("extra_salon_id", mSalonDetail.getSalon().getId());
                intent.putExtra("extra_post_type", 2);
                // parseInt throws NumberFormatException, not JSONException, when takePartId is not
                // a number, for example "12a".
                intent.putExtra("extra_reply_id", Integer.parseInt(takePartId));
                startActivityForResult(intent, SalonDetailWebActivity.REQUEST_CODE_TAKE_PART);

            }
        }


    }

    private void setUserLogin() {

        Intent intent = new Intent(this, LoginOrRegistActivity.class);
        startActivity(intent);
    }


}
