/*
 * Asks the user to pick interest labels from a three-column grid and subscribes to them. initViews
 * copies the app's label list, drops a trailing "其他" entry, and attaches an adapter whose position
 * 0 is a full-width header and whose other rows are label tiles. Tapping a tile flips its radio
 * button and records or removes the choice in selectedPositions, which the complete button then
 * submits as a comma-separated id string. Back presses only repeat the prompt, so the screen
 * closes only after a successful subscribe.
 */
package com.ralmenia.linglong.app;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ralmenia.linglong.utils.ImageLoader;
import com.ralmenia.linglong.utils.ToastUtils;
import com.ralmenia.linglong.widget.ConfirmDialog;
import com.ralmenia.linglong.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttentionAreaActivity extends BaseActivity {
    List<Label> labels;
    /**
     * Keys are label indexes after the header shift, and values are those indexes plus one, which
     * are the ids sent to the server. For example, tapping the tile at adapter position 3 stores 2
     * → 3.
     */
    HashMap<Integer, Integer> selectedPositions = new HashMap();
    private RecyclerView.Adapter adapter = new AreaAdapter();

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
        setBackButtonVisibility(View.GONE);
        // A copy, so dropping "其他" here leaves the app's label list whole for the other screens.
        List<Label> allLabels = LinglongApplication.getInstance().getLabels();
        this.labels = allLabels == null ? null : new ArrayList<Label>(allLabels);
        // Only a last entry named exactly "其他" is removed. A null or empty list skips the check,
        // so get(size - 1) is never called on an empty list.
        if (this.labels != null && this.labels.size() > 0 && this.labels.get(this.labels.size() - 1).getName().equals("其他")) {
            this.labels.remove(this.labels.size() - 1);
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_type);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, GridLayoutManager.VERTICAL, 0);
        itemDecoration.setDivider(AppUtils.dpToPx(this, 9));
        itemDecoration.setColor(Color.parseColor("#f2f2f2"));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(this.adapter);
        findViewById(R.id.btn_complete).setOnClickListener(new View.OnClickListener() {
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
        // With fewer than three picks, no request is made and only the prompt is shown.
        if (this.selectedPositions.size() < 3) {
            ConfirmDialog.show(this, "选三个感兴趣的领域，获得最新动态");
            return;
        }
        String ids = "";
        // HashMap iteration follows hash order, not tap order. For example, picks {0→1, 4→5, 7→8}
        // build "1,5,8," and the trailing comma is cut off below.
        for (Integer index : this.selectedPositions.keySet()) {
            ids = ids + this.selectedPositions.get(index) + ",";
        }
        showProgressDialog("请稍等...");
        if (!TextUtils.isEmpty(ids)) {
            AttentionApi.subscribeLabels(ids.substring(0, ids.length() - 1), new ResultCallback<Object>() {
                @Override
                public void onSuccess(Object object) {
                    ToastUtils.show("订阅成功");
                    // The progress dialog is dismissed on both success and error, but only success
                    // closes the screen.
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

    @Override
    public void onBackPressed() {
        // super is not called, so the back key shows the prompt instead of finishing the activity.
        ConfirmDialog.show(this, "选三个感兴趣的领域，获得最新动态");
    }

    private class AreaAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createAreaViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindAreaViewHolder((AttentionAreaActivity.AreaViewHolder) holder, position);
        }

        public AttentionAreaActivity.AreaViewHolder createAreaViewHolder(ViewGroup parent, int viewType) {
            // View type 1 is returned only for position 0, so exactly one header row is inflated.
            if (viewType == 1) {
                return new AreaViewHolder(LayoutInflater.from(AttentionAreaActivity.this).inflate(R.layout.header_attention_area, parent, false));
            }
            return new AreaViewHolder(LayoutInflater.from(AttentionAreaActivity.this).inflate(R.layout.item_area_type, parent, false));
        }

        public void bindAreaViewHolder(AttentionAreaActivity.AreaViewHolder holder, int position) {
            // The header row binds nothing; only tiles get an image, name and click listener.
            if (getItemViewType(position) != 1) {
                // Row 0 is the header, so labels are shifted by one
                position--;
                Label label = labels.get(position);
                ImageLoader.loadImage(AttentionAreaActivity.this, label.getImage_unselected_url(), holder.icon);
                holder.nameText.setText(label.getName());
                // The listener keeps the label index, not the adapter position, so its map keys
                // match what submitSelection reads.
                holder.itemView.setOnClickListener(new TileClick(holder, position, label));
                // Because the radio button cannot take input itself, only a tile click changes its
                // checked state. This keeps the checked state in step with selectedPositions.
                holder.checkBox.setEnabled(false);
                holder.checkBox.setFocusable(false);
                holder.checkBox.setClickable(false);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the header; every other position gets the base adapter's default type.
            return position == 0 ? 1 : super.getItemViewType(position);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                final GridLayoutManager manager = (GridLayoutManager) layoutManager;
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // The header spans all three columns, while each tile takes one, so the
                        // labels fill rows of three under it.
                        if (getItemViewType(position) == 1 || getItemViewType(position) == 2) {
                            return manager.getSpanCount();
                        }
                        return 1;
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // One extra row is counted for the header. A null label list shows only the header.
            return labels == null ? 1 : 1 + labels.size();
        }

        private class TileClick implements View.OnClickListener {
            private final AreaViewHolder holder;
            private final Label label;
            private final int position;

            TileClick(AreaViewHolder holder, int position, Label label) {
                this.holder = holder;
                this.position = position;
                this.label = label;
            }

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // The check is flipped first, and its new value picks the branch: checked adds the
                // pick and shows the selected image, unchecked removes the pick and restores the
                // unselected image.
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                if (holder.checkBox.isChecked()) {
                    selectedPositions.put(position, position + 1);
                    ImageLoader.loadImage(AttentionAreaActivity.this, label.getImage_selected_url(), holder.icon);
                    // The box is disabled while selected and re-enabled when deselected; how that
                    // looks depends on the tile layout's drawables.
                    holder.box.setEnabled(false);
                    return;
                }
                // The same index key used by put is removed, so deselecting a tile drops its id
                // from the submission.
                selectedPositions.remove(Integer.valueOf(position));
                ImageLoader.loadImage(AttentionAreaActivity.this, label.getImage_unselected_url(), holder.icon);
                holder.box.setEnabled(true);
            }
        }
    }
}
