package com.ralmenia.linglong.app;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.model.Label;
import com.ralmenia.linglong.utils.ImageLoader;

/**
 * Click handler for one label tile. A new one is set on every bind, so it holds the holder's
 * current position.
 */
class AttentionAreaActivity$3$1 implements View.OnClickListener {
    final AttentionAreaActivity$3 this$1;

    final AttentionAreaActivity.AreaViewHolder val$holder;
    final Label val$label;
    final int val$position;

    AttentionAreaActivity$3$1(AttentionAreaActivity$3 this$1, final AttentionAreaActivity.AreaViewHolder val$holder, final int val$position, final Label val$label) {
        this.this$1 = this$1;
        this.val$holder = val$holder;
        this.val$position = val$position;
        this.val$label = val$label;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // Toggled here because bind makes the checkbox itself unclickable.
        this.val$holder.checkBox.setChecked(!this.val$holder.checkBox.isChecked());
        if (this.val$holder.checkBox.isChecked()) {
            // The same key is reused, so selecting a label again never adds a duplicate.
            this$1.activity.selectedPositions.put(this.val$position, this.val$position + 1);
            ImageLoader.loadImage(this$1.activity, this.val$label.getImage_selected_url(), this.val$holder.icon);
            this.val$holder.box.setEnabled(false);
            return;
        }
        this$1.activity.selectedPositions.remove(Integer.valueOf(this.val$position));
        ImageLoader.loadImage(this$1.activity, this.val$label.getImage_unselected_url(), this.val$holder.icon);
        this.val$holder.box.setEnabled(true);
    }
}
