/*
 * Builds the message home list when the view is created, one row per entry of
 * MessageCategoryFragment.typeNames, and opens NotificationListActivity for the tapped category.
 */
package com.ralmenia.linglong.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralmenia.linglong.R;
import com.ralmenia.linglong.app.NotificationListActivity;

/**
 * The message home that a notice opens: one row per message category (MessageCategoryFragment's
 * typeNames); a row opens that category's notifications in NotificationListActivity.
 */
public class MessageHomeFragment extends BaseFragment implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_home;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        ((TextView) view.findViewById(R.id.tv_name)).setText("消息");
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        ViewGroup rows = (ViewGroup) view.findViewById(R.id.ll_message_categories);
        // Rows follow typeNames' index order. Each row shows the name and carries the category key
        // as its tag, which onClick reads back.
        for (int i = 0; i < MessageCategoryFragment.typeNames.size(); i++) {
            TextView row = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_message_category, rows, false);
            row.setText(MessageCategoryFragment.typeNames.valueAt(i));
            row.setTag(MessageCategoryFragment.typeNames.keyAt(i));
            row.setOnClickListener(this);
            rows.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        // Back is the only listened-to view without an Integer tag, so it is handled before the
        // tag cast.
        if (v.getId() == R.id.iv_back) {
            pop();
            return;
        }
        int category = (Integer) v.getTag();
        Intent intent = new Intent(activity, NotificationListActivity.class);
        intent.putExtra(NotificationListActivity.EXTRA_CATEGORY_ID, category);
        // The name is looked up again by key, so the intent gets the same text the row shows.
        intent.putExtra(NotificationListActivity.EXTRA_CATEGORY_NAME, MessageCategoryFragment.typeNames.get(category));
        startActivity(intent);
    }
}
