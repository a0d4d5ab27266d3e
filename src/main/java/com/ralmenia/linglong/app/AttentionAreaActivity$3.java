package com.ralmenia.linglong.app;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ralmenia.linglong.R;
import com.ralmenia.linglong.model.Label;
import com.ralmenia.linglong.utils.ImageLoader;

/**
 * Grid adapter. Position 0 is a header, and positions 1 to n show labels 0 to n-1 of the
 * activity's list.
 */
class AttentionAreaActivity$3 extends RecyclerView.Adapter {
    final AttentionAreaActivity activity;
    AttentionAreaActivity$3(AttentionAreaActivity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAreaViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAreaViewHolder((AttentionAreaActivity.AreaViewHolder) holder, position);
    }

    public AttentionAreaActivity.AreaViewHolder createAreaViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return this.activity.new AreaViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.header_attention_area, parent, false));
        }
        return this.activity.new AreaViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.item_area_type, parent, false));
    }

    public void bindAreaViewHolder(AttentionAreaActivity.AreaViewHolder holder, int position) {
        // The header row has nothing to bind.
        if (getItemViewType(position) != 1) {
            // Row 0 is the header, so labels are shifted by one
            position--;
            Label label = (Label) this.activity.labels.get(position);
            ImageLoader.loadImage(this.activity, label.getImage_unselected_url(), holder.icon);
            holder.nameText.setText(label.getName());
            holder.itemView.setOnClickListener(new AttentionAreaActivity$3$1(this, holder, position, label));
            // The checkbox takes no touches, so taps reach the item view's listener.
            holder.checkBox.setEnabled(false);
            holder.checkBox.setFocusable(false);
            holder.checkBox.setClickable(false);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets type 1; the others keep the default type.
        return position == 0 ? 1 : super.getItemViewType(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) layoutManager;
            // Installed only for a grid manager, so the header can span the full row.
            manager.setSpanSizeLookup(new AttentionAreaActivity$3$2(this, manager));
        }
    }

    @Override
    public int getItemCount() {
        // Null labels still give the header row. For example, 8 labels give 9 rows.
        return this.activity.labels == null ? 1 : 1 + this.activity.labels.size();
    }
}
