/*
 * Screen showing the 热赞 list across salons. getUrl asks for p=halo and pf=123 and adds token and
 * uid only for a valid account. A todetail call opens SalonDetailWebActivity for the given salon.
 * Sharing builds mSalonDetail from the shared post's own fields before the share view opens.
 */
package com.ralmenia.linglong.web;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.Post;
import com.ralmenia.linglong.model.Salon;
import com.ralmenia.linglong.model.SalonDetail;
import com.ralmenia.linglong.model.UserInfoDetail;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HaloWebActivity extends BaseSalonXWalkActivity {

    @Override
    public int getLayout() {
        return R.layout.activity_halo_web;
    }

    @Override
    public void initView() {
        super.initView();
        initTitle();
    }

    private void initTitle() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_name)).setText("热赞");

    }

    @Override
    protected void handleOtherJs(String funcName, String var) throws JSONException {
        switch (funcName){
            case Consts.todetail:
                todetail(var);
                break;
            default:break;
        }
    }

    private void todetail(String var) throws JSONException {
        JSONObject jsonObject = NBSJSONObjectInstrumentation.init(var);
        // optInt gives 0 when salonId is missing. The id is put under the lowercase extra key
        // extra_salon_id.
        int salonId = jsonObject.optInt("salonId");
        Intent intent = new Intent(this,SalonDetailWebActivity.class);
        intent.putExtra("extra_salon_id",salonId);
        startActivity(intent);
    }


    @Override
    protected String getUrl() {
        // HashMap order decides the query order, and getUrl(Map) joins the pairs and drops the
        // trailing '&'. Without a valid account the page gets only pf and p, e.g.
        // ...index.html?pf=123&p=halo in some order.
        Map<String,String> map = new HashMap<>();
        map.put("pf","123");
        map.put("p", "halo");
        if(Account.isValidAccount(Account.getAccount())){
            map.put("token", Account.getAccount().getToken());
            map.put("uid", "" + Account.getAccount().getUserid());
        }
        return getUrl(map);
    }

    @Override
    protected void shareTakePart(String var) throws JSONException {

        String takePartJson = NBSJSONObjectInstrumentation.init(var).optString("takePartInfo");
        Post post = new Gson().fromJson(takePartJson, Post.class);
        int type = post.getType();
        // mSalonDetail is replaced on every share, built from this post's salon fields and creator
        // name.
        mSalonDetail = getSalonDetailForPost(post);
        // Types 0 and 1 share without a third value, and every other type passes the text
        // answerName.
        if(type == 0
                ||type == 1){
            openShareSalonView(String.valueOf(post.getId()),post.getCreaterName(),null);
        }else{
            openShareSalonView(String.valueOf(post.getId()),post.getCreaterName(),"answerName");
        }
    }

    private SalonDetail getSalonDetailForPost(Post post) {
        SalonDetail salonDetail = new SalonDetail();
        Salon salon = new Salon();
        UserInfoDetail userInfoDetail = new UserInfoDetail();
        userInfoDetail.setName(post.getCreaterName());
        salon.setTitle(post.getSalon_title());
        salon.setImg(post.getSalon_img());
        // Empty content is skipped, so the Salon keeps whatever content it starts with.
        if(!TextUtils.isEmpty(post.getContent())){
            salon.setContent(post.getContent());
        }
        salon.setId(post.getSalon_id());
        salonDetail.setSalon(salon);
        salonDetail.setCreater(userInfoDetail);
        return salonDetail;
    }
}
