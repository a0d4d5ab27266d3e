/*
 * show rebuilds the rows from the current items each time. Each row's tag holds its item index, or
 * -1 for "取消", and onClick looks the text up by that index. Call setItems before show, because
 * rows are built only at show time.
 */
package com.ralmenia.linglong.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralmenia.linglong.R;
import com.ralmenia.linglong.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of text items that slides in at the bottom of the window, with "取消" last. Tapping an
 * item closes it and hands the item's text to the listener; "取消" or a tap outside only closes it.
 */
public class PopupMenu implements View.OnClickListener {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(String key);
    }

    private final Context context;
    private final PopupWindow window;
    private final LinearLayout list;
    /**
     * Starts empty, so show without setItems shows only "取消".
     */
    private List<String> items = new ArrayList<>();
    private OnMenuItemClickListener listener;

    public PopupMenu(Context context) {
        this.context = context;
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(context.getResources().getColor(R.color.widget_line));
        // The window is focusable, and it has a background, so a touch outside dismisses it.
        window = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    /** Shows the items at the bottom of the window that holds the given view. */
    public void show(View parent) {
        // The old rows are cleared so repeated shows don't stack them.
        list.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            addRow(items.get(i), i, 1);
        }
        // Tag -1 marks "取消". Its 6dp gap is wider than the 1px gap between items, which sets it
        // apart.
        addRow("取消", -1, AppUtils.dpToPx(context, 6));
        window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private void addRow(String text, int index, int topGap) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTag(index);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(16);
        row.setTextColor(context.getResources().getColor(R.color.widget_text));
        row.setBackgroundColor(context.getResources().getColor(R.color.widget_background));
        row.setOnClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 50));
        // The first row has no gap. Later rows leave a gap that shows the list's line-coloured
        // background as a divider.
        params.topMargin = list.getChildCount() == 0 ? 0 : topGap;
        list.addView(row, params);
    }

    @Override
    public void onClick(View v) {
        window.dismiss();
        int index = (Integer) v.getTag();
        // The index is read against the items list at click time, which setItems may have replaced
        // since show.
        if (index >= 0 && listener != null) {
            listener.onMenuItemClick(items.get(index));
        }
    }
}
