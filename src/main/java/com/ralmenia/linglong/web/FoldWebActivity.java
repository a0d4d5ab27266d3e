/*
 * Screen listing the folded take-parts of one salon. getUrl builds the local page address from
 * p=fold, the account token and user id, the salon id from EXTRA_SALON_ID, and pf=123. initData
 * keeps the SalonDetail passed in EXTRA_SALON_DETAIL. Of the calls reaching handleOtherJs, only
 * showTakePartMenu is acted on. It opens a popup with report, delete for type 1 posts, and cancel
 * fold, which answers the page through responseDot.
 */
package com.ralmenia.linglong.web;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.Post;
import com.ralmenia.linglong.model.SalonDetail;
import com.ralmenia.linglong.service.SocketService;

import org.json.JSONException;
import org.json.JSONObject;

public class FoldWebActivity extends BaseSalonXWalkActivity {

    @Override
    public int getLayout() {
        return R.layout.activity_halo_web;
    }

    @Override
    public void initView() {
        super.initView();
        initTitle();
        initData();
    }

    private void initData() {
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            mSalonDetail = (SalonDetail) extras.get("EXTRA_SALON_DETAIL");
        }
    }

    private void initTitle() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_name)).setText("被折叠的参与");

    }

    @Override
    protected void handleOtherJs(String funcName, String var) throws JSONException {
        switch (funcName){
            case Consts.showTakePartMenu:
                showTakePartMenu(var);
                break;
            default:break;
        }
    }
    private void showTakePartMenu(String var) throws JSONException {
        // A null or empty payload opens nothing. Otherwise var must be JSON whose string field
        // takePartInfo holds the post's JSON. A missing field throws JSONException, which
        // callAndroid prints and drops.
        if(!TextUtils.isEmpty(var)){
            final JSONObject jsonObject = NBSJSONObjectInstrumentation.init(var);
            String takePartJson = jsonObject.getString("takePartInfo");
            final Post post = new Gson().fromJson(takePartJson, Post.class);

            // Items are hidden first so that only the ones enabled below appear in the popup.
            hidePopupItem();
            showReportItem(post);
            if(post.getType()==1){
                showDeleteItem(post, 8);
            }
            showCancelFoldItem(post);

            showPopupWindow();
        }
    }
    private void showCancelFoldItem(final Post post) {
        btn_thirdly.setText("取消折叠");
        btn_thirdly.setVisibility(View.VISIBLE);
        btn_thirdly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                mPopup.dismiss();
                // RESULT_OK tells the screen that started this one that a fold was undone, and the
                // page gets responseDot with the post id and 4.
                setResult(RESULT_OK);
                callJsMethod(Consts.responseDot, String.valueOf(post.getId()), String.valueOf(4));
            }
        });
    }
    @Override
    protected String getUrl() {
        Intent intent = getIntent();
        // A missing intent or extra gives sid=0. Example: salon 7 yields
        // ...index.html?p=fold&token=<token>&uid=<uid>&sid=7&pf=123.
        int salonId = intent!=null?intent.getIntExtra("EXTRA_SALON_ID",0):0;
        return "http://127.0.0.1:" + SocketService.port + "/dist/index.html?p=fold&token=" + Account.getAccount().getToken() +
                "&uid=" + Account.getAccount().getUserid()+"&sid="+salonId+"&pf=123";
    }

}
