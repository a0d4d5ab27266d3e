package com.ralmenia.linglong.app;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.BaseActivity;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.AttentionApi;
import com.ralmenia.linglong.api.ResultCallback;
import com.ralmenia.linglong.api.event.ActivityEvent;
import com.ralmenia.linglong.model.Label;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.ToastUtils;
import com.ralmenia.linglong.widget.ConfirmDialog;
import com.ralmenia.linglong.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Interest picker: at least three labels must be chosen before it submits and closes, and back
 * only repeats the prompt.
 */
public class AttentionAreaActivity extends BaseActivity {
    List<Label> labels;
    /**
     * Key is the label's list index and value is index + 1. Only the values are sent, and a label
     * adds at most one entry.
     */
    HashMap<Integer, Integer> selectedPositions = new HashMap();
    private RecyclerView.Adapter adapter = new AttentionAreaActivity$3(this);

    class AreaViewHolder extends RecyclerView.ViewHolder {
        public RadioButton checkBox;
        public ImageView icon;
        public TextView nameText;
        public RelativeLayout box;

        public AreaViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            this.checkBox = (RadioButton) itemView.findViewById(R.id.rb_check);
            this.nameText = (TextView) itemView.findViewById(R.id.tv_name);
            this.box = (RelativeLayout) itemView.findViewById(R.id.rl_box);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_attention_area;
    }

    @Override
    public void initViews() {
        setTitleText("兴趣领域");
        setBackButtonVisibility(8);
        // A copy, so dropping "其他" here leaves the app's label list whole for the other screens.
        List<Label> allLabels = LinglongApplication.getInstance().getLabels();
        this.labels = allLabels == null ? null : new ArrayList<Label>(allLabels);
        // Only the last label is checked; it is dropped when named "其他", so the grid shows one
        // label fewer.
        if (this.labels != null && this.labels.size() > 0 && ((Label) this.labels.get(this.labels.size() - 1)).getName().equals("其他")) {
            this.labels.remove(this.labels.size() - 1);
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_type);
        // Three columns; the header spans all of them through the adapter's span lookup.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, 1, 0);
        itemDecoration.setDivider(AppUtils.dpToPx(this, 9));
        itemDecoration.setColor(Color.parseColor("#f2f2f2"));
        recyclerView.addItemDecoration(itemDecoration);
        // Set after the layout manager, because the adapter installs its span lookup on attach
        // only when it finds a GridLayoutManager.
        recyclerView.setAdapter(this.adapter);
        ((Button) findViewById(R.id.btn_complete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                AttentionAreaActivity.this.submitSelection();
            }
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void onEvent(ActivityEvent event) {
    }

    private void submitSelection() {
        // Fewer than three picks shows the prompt and sends nothing.
        if (this.selectedPositions.size() < 3) {
            ConfirmDialog.show(this, "选三个感兴趣的领域，获得最新动态");
            return;
        }
        String ids = "";
        // HashMap order, so ids need not follow grid order. Picks at indexes 0, 4 and 7 build
        // "1,5,8," and the last comma is then cut.
        for (Integer index : this.selectedPositions.keySet()) {
            ids = ids + this.selectedPositions.get(index) + ",";
        }
        showProgressDialog("请稍等...");
        if (!TextUtils.isEmpty(ids)) {
            AttentionApi.subscribeLabels(ids.substring(0, ids.length() - 1), new ResultCallback<Object>() {
                @Override
                public void onSuccess(Object object) {
                    ToastUtils.show("订阅成功");
                    AttentionAreaActivity.this.dismissProgressDialog();
                    AttentionAreaActivity.this.finish();
                }

                @Override
                public void onError(String errorMsg, int errorCode) {
                    ToastUtils.show(errorMsg);
                    AttentionAreaActivity.this.dismissProgressDialog();
                }
            });
        }
    }

    /**
     * Back never leaves this screen; it only repeats the selection prompt.
     */
    @Override
    public void onBackPressed() {
        ConfirmDialog.show(this, "选三个感兴趣的领域，获得最新动态");
    }
}
