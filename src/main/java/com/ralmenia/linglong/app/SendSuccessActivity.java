/*
 * Shows the result screen after a salon is published and lets the user share the salon or open it.
 * initViews reads the salon id and starts loading its detail into salonDetail through
 * detailCallback. It also wires the share buttons and the right title action to onClick. Sharing
 * needs that detail: a click before it has arrived starts a new load and asks the user to retry.
 */
package com.ralmenia.linglong.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.BaseActivity;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.ResultCallback;
import com.ralmenia.linglong.api.SalonService;
import com.ralmenia.linglong.api.event.ActivityEvent;
import com.ralmenia.linglong.model.SalonDetail;
import com.ralmenia.linglong.model.ShareContent;
import com.ralmenia.linglong.utils.ShareHelper;
import com.ralmenia.linglong.utils.ToastUtils;
import com.ralmenia.linglong.web.SalonDetailWebActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

public class SendSuccessActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Extra key whose value must be a String holding a number; it is parsed as a double and
     * truncated, so "42.0" gives 42 and "12.9" gives 12.
     */
    public static final String KEY_SALON_ID = "KEY_SALON_ID";

    private ImageView wechatShareView;
    private ImageView wechatNetShareView;
    private int salonId;
    private ShareHelper shareHelper;
    private SalonDetail salonDetail;
    private UMSocialService socialService;

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_send_success;
    }

    @Override
    public void initViews()
    {
        Bundle extras = getIntent().getExtras();
        // Without extras, salonId stays 0 and the detail request below is still sent with "0".
        if(extras!=null){
            salonId = (int) Double.parseDouble((String) extras.get(KEY_SALON_ID));
        }
        setTitleText("发布成功");
        setRightText("查看沙龙");
        setRightTextColor(Color.parseColor("#F85208"));
        // The request is asynchronous, so salonDetail stays null until detailCallback.onSuccess
        // runs.
        SalonService.getSalonDetail(String.valueOf(salonId), detailCallback);
        shareHelper = new ShareHelper(this);
        // The two WeChat buttons are shown and wired only when that app is available, and
        // otherwise their fields stay null; the iv_webo_share button is always wired.
        if (shareHelper.isWeixinAvailable()){
            wechatShareView = (ImageView) findViewById(R.id.iv_wechat_share);
            wechatShareView.setVisibility(View.VISIBLE);
            wechatShareView.setOnClickListener(this);

            wechatNetShareView = (ImageView) findViewById(R.id.iv_wechat_net_share);
            wechatNetShareView.setVisibility(View.VISIBLE);
            wechatNetShareView.setOnClickListener(this);
        }
        findViewById(R.id.iv_webo_share).setOnClickListener(this);
        socialService = shareHelper.getSocialService();
        setRightClickListener(this);
    }

    /**
     * Created as a field initializer, so it already exists when initViews makes the first request;
     * every later retry reuses it.
     */
    private ResultCallback<SalonDetail> detailCallback = new ResultCallback<SalonDetail>(){

        @Override
        public void onSuccess(SalonDetail result)
        {
            onDetailLoaded(result);
        }

        public void onDetailLoaded(SalonDetail result){
            salonDetail = result;
        }
        @Override
        public void onError(String msg, int errorCode)
        {
            ToastUtils.show(msg);
        }
    };

    @Override
    public void onEvent(ActivityEvent event)
    {

    }

    @Override
    public void onClick(View v)
    {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId())
        {
            case R.id.fl_right_box:
            {
                Intent intent = new Intent();
                // The id goes out as an int under a different key from the String extra read at
                // start.
                intent.putExtra("extra_salon_id", salonId);
                intent.setClass(this, SalonDetailWebActivity.class);
                startActivity(intent);
                // Finishing keeps the success screen out of the back stack once the salon page
                // opens.
                finish();
                break;
            }
            case R.id.iv_wechat_share:
            {
                // No share is queued here, so the user has to tap again after the reload succeeds.
                if (salonDetail == null)
                {
                    SalonService.getSalonDetail(String.valueOf(salonId), detailCallback);
                    ToastUtils.show("网络不好，请重试");
                }
                else
                {
                    shareSalon(salonDetail, SHARE_MEDIA.WEIXIN);
                }
                break;
            }
            case R.id.iv_wechat_net_share:
            {
                if (salonDetail == null)
                {
                    SalonService.getSalonDetail(String.valueOf(salonId), detailCallback);
                    ToastUtils.show("网络不好，请重试");
                }
                else
                {
                    shareSalon(salonDetail, SHARE_MEDIA.WEIXIN_CIRCLE);
                }
                break;
            }
            case R.id.iv_webo_share:
            {
                if (salonDetail == null)
                {
                    SalonService.getSalonDetail(String.valueOf(salonId), detailCallback);
                    ToastUtils.show("网络不好，请重试");
                }
                else
                {
                    shareSalon(salonDetail, SHARE_MEDIA.SINA);
                }
                break;
            }
        }
    }

    private void shareSalon(SalonDetail salonDetail, SHARE_MEDIA platform)
    {
        // If createShareContent gives null, nothing is shared.
        ShareContent content = ShareHelper.createShareContent(this, salonDetail, null, null, null);
        if (content != null)
        {
            shareHelper.share(content, platform);
        }
    }
}
