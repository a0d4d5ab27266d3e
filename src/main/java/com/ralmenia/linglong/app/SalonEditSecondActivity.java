/*
 * Second step of the salon editor: the user picks a tag, picks a salon type (chat together or
 * question me) and edits a list of rules. From here the user can publish, save the draft, or go
 * back. The intent carries a SalonInfoNative with the content to publish and a LocalSalonDraft
 * with earlier choices; loadDraft restores those choices into the views. Publishing goes through
 * SalonPublisher with publishCallback, which on success sends broadcasts, deletes the server and
 * local drafts and closes both editor steps. Saving posts a DraftSaveTask, while going back
 * returns the draft in the result intent.
 */
package com.ralmenia.linglong.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.BaseActivity;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.DraftApi;
import com.ralmenia.linglong.api.event.ActivityEvent;
import com.ralmenia.linglong.dao.LocalSalonDraft;
import com.ralmenia.linglong.model.Label;
import com.ralmenia.linglong.model.SalonInfoNative;
import com.ralmenia.linglong.task.DraftSaveTask;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.SalonPublisher;
import com.ralmenia.linglong.utils.ToastUtils;
import com.ralmenia.linglong.widget.SalonRulesLayout;
import com.ralmenia.linglong.widget.SalonTagLayout;

import java.util.List;

/**
 * setLeftClickListener and setRightClickListener route the base title bar's clicks here too;
 * onClick tells them apart by the ids iv_back and fl_right_box.
 */
public class SalonEditSecondActivity extends BaseActivity implements View.OnClickListener {
    /**
     * SALON_INFO and SALON_DRAFT_LOCAL carry objects that are read back with Bundle.get and cast.
     * SALON_DRAFT_LOCAL is also the key of the draft returned by the back path.
     */
    public static final String SALON_INFO = "SALON_INFO";
    public static final String SALON_DRAFT_LOCAL = "SALON_DRAFT_LOCAL";
    public static final String SALON_IS_FROM_DETAIL = "SALON_IS_FROM_DETAIL";

    /**
     * Type codes are stored in the draft and sent as the salon's type string. salonType starts as
     * CHAT_TOGETHER.
     */
    public static final int QUESTION_ME = 0;//问我
    public static final int CHAT_TOGETHER = 1;//一起聊
    private SalonTagLayout tagLayout;
    private RadioGroup checkGroup;
    private RadioButton askRadio;
    private RadioButton chatRadio;
    private SalonRulesLayout rulesLayout;
    private int salonType = CHAT_TOGETHER;

    private boolean fromDetail;

    private SalonInfoNative salonInfo;
    private LocalSalonDraft draft;

    /**
     * Stays 0 unless the draft has a positive label id. selectLabel then checks only a label whose
     * id is 0.
     */
    private int labelId;
    private List<String> rules;

    private SalonPublisher.PublishCallback publishCallback = new SalonPublisher.PublishCallback() {
        @Override
        public void onSuccess(String salonId) {
            dismissProgressDialog();
            Toast.makeText(LinglongApplication.getInstance(), "发布成功", Toast.LENGTH_SHORT).show();

            // Local broadcasts tell other screens that a salon was created or updated and that the
            // draft count changed.
            Intent intent = new Intent("ACTION_SALON_CREATE_UPDATE");
            // 得到广播管理器
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(LinglongApplication.getInstance());
            // 发送广播
            broadcastManager.sendBroadcast(intent);
            Intent draftCount = new Intent("ACTION_UPDATE_DRAFT_COUNT");
            broadcastManager.sendBroadcast(draftCount);

            // Only a draft whose id is 0 sends the extra new-salon broadcast; publishSalon uses
            // the same test the other way round to set salonInfo.id.
            if (draft.getId() == 0) {
                Intent salonPublishIntent = new Intent("ACTION_NEW_SALON_PUBLISH");
                broadcastManager.sendBroadcast(salonPublishIntent);
            }
            setResult(RESULT_OK);

            // Deletes the server draft by draft_id with no callback, then posts deleteDraftTask to
            // the handler to remove the local row.
            DraftApi.delete(salonInfo.draft_id, null);
            handler.post(deleteDraftTask);

            // A new salon opens the success screen with the returned id. An edit opened from the
            // detail screen broadcasts RECEIVER_UPDATE_SALON instead.
            if (!fromDetail) {
                Intent successIntent = new Intent(SalonEditSecondActivity.this, SendSuccessActivity.class);
                successIntent.putExtra("KEY_SALON_ID", salonId);
                startActivity(successIntent);
            } else {
                Intent updateSalonIntent = new Intent("RECEIVER_UPDATE_SALON");
                broadcastManager.sendBroadcast(updateSalonIntent);
            }

            finish();

            // Also closes the first editor step if it is still open and clears its static reference.
            if (SalonEditorNewActivity.instance != null) {
                SalonEditorNewActivity.instance.finish();
                SalonEditorNewActivity.instance = null;
            }
        }

        @Override
        public void onError(String msg, int code) {
            dismissProgressDialog();
            // Error code -10002 sends the user to login and hides the keyboard. Any other error
            // shows the message, or a generic failure text when the message is null.
            if (code == -10002) {
                Toast.makeText(SalonEditSecondActivity.this, "请重新登录", Toast.LENGTH_SHORT).show();
                AppUtils.gotoLogin(SalonEditSecondActivity.this);
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
            } else {
                Toast.makeText(LinglongApplication.getInstance(), msg == null ? "发布失败" : msg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onStart() {

        }
    };

    /**
     * Removes the local draft row. A null draft is skipped, and a database error is only printed,
     * so the publish flow carries on.
     */
    private Runnable deleteDraftTask = new Runnable() {
        @Override
        public void run() {
            if (null != draft) {
                try {
                    LinglongApplication.getInstance().getDaoSession().getLocalSalonDraftDao().delete(draft);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_salon_edit_second;
    }

    /**
     * Order matters here. Listeners are bound before loadDraft runs, so restoring the question
     * type through askRadio also fires the type listener. The first hint pair matches the default
     * chat type.
     */
    @Override
    public void initViews() {
        checkGroup = (RadioGroup) findViewById(R.id.rg_check);
        tagLayout = (SalonTagLayout) findViewById(R.id.stl_layout);
        chatRadio = (RadioButton) findViewById(R.id.rb_chat);
        askRadio = (RadioButton) findViewById(R.id.rb_ask);
        rulesLayout = (SalonRulesLayout) findViewById(R.id.srl_rules);
        rulesLayout.setHintText(hints[0], hints[1]);

        setRightText("保存草稿");
        setLeftClickListener(this);
        setRightClickListener(this);

        bindListeners();
        readIntentExtras();
        loadDraft();
    }

    /**
     * With no extras at all, salonInfo and draft both stay null, and the later steps use draft
     * without a null check.
     */
    private void readIntentExtras() {
        fromDetail = getIntent().getBooleanExtra(SALON_IS_FROM_DETAIL, false);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            salonInfo = (SalonInfoNative) bundle.get(SALON_INFO);
            draft = (LocalSalonDraft) bundle.get(SALON_DRAFT_LOCAL);
        }
    }

    private void bindListeners() {
        // Switching type swaps the hint pair: chat uses hints 0 and 1, and question uses hints 2
        // and 3.
        checkGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_chat:
                        salonType = CHAT_TOGETHER;
                        rulesLayout.setHint(hints[0], hints[1]);
                        rulesLayout.setHintText(hints[0], hints[1]);
                        break;
                    case R.id.rb_ask:
                        salonType = QUESTION_ME;
                        rulesLayout.setHint(hints[2], hints[3]);
                        rulesLayout.setHintText(hints[2], hints[3]);
                        break;
                    default:
                        break;
                }
            }
        });
        findViewById(R.id.tv_next).setOnClickListener(this);
        findViewById(R.id.ll_add_rules).setOnClickListener(this);
    }

    @Override
    public void onEvent(ActivityEvent event) {

    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId()) {
            case R.id.tv_next:
                publishSalon();
                break;
            case R.id.ll_add_rules:
                openRulesEditor();
                break;
            case R.id.iv_back:
                saveDraftAndReturn();
                break;
            case R.id.fl_right_box:
                saveDraftAndFinish();
                break;
            default:
                break;
        }
    }

    private void openRulesEditor() {
        // Appends a new rule row to the rules layout, passing null as its text.
        rulesLayout.addRule(null);
    }

    /**
     * Back path: copies the checked label, the type and the rules into the draft and returns it
     * without saving. Rules are written only when at least one exists, so an empty list keeps any
     * earlier rulesJson.
     */
    private void saveDraftAndReturn() {
        Intent intent = new Intent();
        Label checkedTag = tagLayout.getCheckedView();
        if (checkedTag != null) {
            draft.setLabelId(checkedTag.getId());
        }
        if (rulesLayout.getRules() != null && rulesLayout.getRules().size() > 0) {
            List<String> rules = rulesLayout.getRules();
            Gson gson = new Gson();
            draft.setRulesJson(gson.toJson(rules));
        }
        draft.setType(salonType);
        intent.putExtra(SALON_DRAFT_LOCAL, draft);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Closes the first editor step if it is still open, then saves the draft, with the checked
     * label and the type, on the handler. Rules are written only when at least one exists.
     */
    private void saveDraftAndFinish() {
        if (SalonEditorNewActivity.instance != null) {
            SalonEditorNewActivity.instance.finish();
            SalonEditorNewActivity.instance = null;
        }
        Label checkedTag = tagLayout.getCheckedView();
        if (checkedTag != null) {
            draft.setLabelId(checkedTag.getId());
        }
        draft.setType(salonType);
        if (rulesLayout.getRules() != null && rulesLayout.getRules().size() > 0) {
            Gson gson = new Gson();
            draft.setRulesJson(gson.toJson(rulesLayout.getRules()));
        }
        // The save is only posted to the handler, and the activity finishes straight away without
        // waiting for it.
        handler.post(new DraftSaveTask(this, true, draft));
        finish();
    }

    /**
     * Fills salonInfo from the views and publishes it: the action is update when the screen was
     * opened from the detail screen, and new otherwise.
     */
    private void publishSalon() {
        if (!checkPublishable()) {
            return;
        }
        showProgressDialog("请稍等...");

        // checkPublishable has already required a checked label, so getCheckedView returns a label
        // here.
        salonInfo.label_id = String.valueOf(tagLayout.getCheckedView().getId());
        salonInfo.type = String.valueOf(salonType);
        Gson gson = new Gson();
        // Unlike the draft paths, rules are always serialized here; Gson writes an empty list as
        // [] and a null list as null.
        salonInfo.rulesJson = gson.toJson(rulesLayout.getRules());

        SalonPublisher.PublishAction publishAction = fromDetail ? SalonPublisher.PublishAction.ACTION_UPDATE : SalonPublisher.PublishAction.ACTION_NEW;

        SalonPublisher createPublisher = new SalonPublisher(SalonPublisher.PublishDestination.DESTINATION_PUBLISH, SalonPublisher.PublishType.TYPE_SALON, publishAction);
        if (draft.getId() != 0) {
            salonInfo.id = "" + draft.getId();
        }

        createPublisher.setCallback(publishCallback);
        createPublisher.publish(salonInfo.getMap(), salonInfo.mContents, salonInfo.mImages);
    }

    /**
     * Requires a checked label and network access. Each failure shows its own toast and stops the
     * publish before the progress dialog appears.
     */
    private boolean checkPublishable() {
        if (tagLayout.getCheckedView() == null) {
            ToastUtils.show("请选择一个标签");
            return false;
        }

        if (!AppUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "请检查你的网络", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * The label id is taken only when it is positive. The type is restored only when it equals
     * QUESTION_ME, because chat is already the default. rulesJson is parsed as a string list; for
     * example ["a","b"] gives two rules, which showRules passes to the layout.
     */
    private void loadDraft() {
        if (draft.getLabelId() != null && draft.getLabelId() > 0) {
            labelId = draft.getLabelId();
        }

        if (draft.getType() != null && draft.getType() == QUESTION_ME) {
            salonType = draft.getType();
            askRadio.setChecked(true);
        }

        if (draft.getRulesJson() != null) {
            rules = new Gson().fromJson(draft.getRulesJson(), new com.google.gson.reflect.TypeToken<List<String>>() {
            }.getType());
        }
        //加载上次保存的标签
        selectLabel();
        showRules();
    }

    private void showRules() {
        if (rules != null) {
            rulesLayout.setData(rules);
        }
    }

    /*选中上次选择的标签*/
    public void selectLabel() {
        // Checks the first application label whose id equals labelId; when none matches, no label
        // is checked.
        List<Label> allLabels = LinglongApplication.getInstance().getLabels();
        for (int i = 0; i < allLabels.size(); i++) {
            Label curTag = allLabels.get(i);
            if (curTag.getId() == labelId) {
                tagLayout.setCheckedView(curTag);
                break;
            }
        }
    }

    /**
     * Hint pairs, each a main prompt and a follow-up: indexes 0–1 are for chat and 2–3 are for
     * question.
     */
    public static final String[] hints = {"告诉大家你希望聊什么？", "还可以再聊一些什么吗？", "你想让大家问你什么问题？", "还想让大家问更多问题吗？"};

    @Override
    protected void hideSoftInput(IBinder token) {
        // A null token skips hiding the keyboard.
        if (token != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(token, 0);//隐藏键盘
        }
    }
}
