/*
 * Fills itself with up to three views for a label's specials. setData hides the view and calls the
 * API, and the callback rebuilds the children from scratch. The view is shown only if at least one
 * child was added. Each child opens SpecialListActivity with that special's detail address as its
 * data.
 */
package com.ralmenia.linglong.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmenia.linglong.AppConstants;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.SpecialApi;
import com.ralmenia.linglong.app.SpecialListActivity;
import com.ralmenia.linglong.model.Special;
import com.ralmenia.linglong.model.SpecialByLabel;
import com.ralmenia.linglong.utils.ImageLoader;

/**
 * A small row of the special topics of a label (at most three); a tap opens that special. The row
 * hides itself when the label has none.
 */
public class SpecialTopicsSmall extends LinearLayout {
    private static final int MAX_SHOWN = 3;

    public SpecialTopicsSmall(Context context) {
        super(context);
    }

    public SpecialTopicsSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads and shows the specials of the label (its id). */
    public void setData(String label) {
        // Hidden until an answer arrives. It stays hidden on error, on a null result or on an
        // empty list.
        setVisibility(GONE);
        SpecialApi.getSpecialsByLabel(label, new IResponseCallback<SpecialByLabel>() {
            @Override
            public void onSuccess(SpecialByLabel result) {
                // Clearing first means a second setData call replaces the children instead of
                // adding to them.
                removeAllViews();
                if (result == null || result.getSpecials() == null) {
                    return;
                }
                for (Special special : result.getSpecials()) {
                    // The loop walks the whole list but adds nothing once three children exist, so
                    // 5 specials give 3 children.
                    if (getChildCount() < MAX_SHOWN) {
                        addView(itemView(special));
                    }
                }
                // Visible only when a child was added, so an empty list keeps it gone.
                setVisibility(getChildCount() > 0 ? VISIBLE : GONE);
            }

            @Override
            public void onError(String msg, int code) {
            }
        });
    }

    private View itemView(final Special special) {
        // Inflated with this view as parent for its layout params but not attached; setData adds
        // it.
        View item = LayoutInflater.from(getContext()).inflate(R.layout.item_special_small, this, false);
        ImageLoader.loadImage(getContext(), special.getImg(), (ImageView) item.findViewById(R.id.special_bg_img));
        ((TextView) item.findViewById(R.id.special_title)).setText(special.getTitle());
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SpecialListActivity.class);
                // Uses the same detail address form as the rows in SpecialListActivity.
                intent.setData(Uri.parse(AppConstants.SPECIAL_TOPIC_DETAIL + "specialid=" + special.getId()));
                getContext().startActivity(intent);
            }
        });
        return item;
    }
}
