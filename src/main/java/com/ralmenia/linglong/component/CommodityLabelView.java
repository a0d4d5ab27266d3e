/*
 * Shows commodity tags as a grid of icon-and-name cells and opens a CategoryFragment for the
 * tapped tag. Each time the view is attached to the window it calls loadTags. The callback picks a
 * column count with spanCountFor, sets a GridLayoutManager, sizes the view's height at 80dp per
 * row, and passes the list to setData. setData copies the tags into the view's own list and
 * creates TagAdapter on first use, or notifies it afterwards. The adapter and spanCountFor both
 * read that shared list, and taps post an OpenFragmentEvent on the default EventBus with the tag's
 * name and id.
 */
package com.ralmenia.linglong.component;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.CommodityApi;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.event.OpenFragmentEvent;
import com.ralmenia.linglong.fragment.CategoryFragment;
import com.ralmenia.linglong.model.CommodityTag;
import com.ralmenia.linglong.model.CommodityTag.TagInfo;
import com.ralmenia.linglong.utils.CommonUtils;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CommodityLabelView extends RecyclerView {
    /**
     * Owned by this view: setData clears it and copies into it, so the caller's list is never
     * kept.
     */
    private List<TagInfo> tags = new ArrayList<>();
    private TagAdapter tagAdapter;

    public CommodityLabelView(Context context) {
        super(context);
    }

    public CommodityLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null argument clears all tags. The adapter is created only here, so nothing is shown until
     * the first call.
     */
    public void setData(List<TagInfo> tags) {
        this.tags.clear();
        if (tags != null) {
            this.tags.addAll(tags);
        }
        if (tagAdapter == null) {
            tagAdapter = new TagAdapter(getContext());
            setAdapter(tagAdapter);
        } else {
            tagAdapter.notifyDataSetChanged();
        }

    }

    /**
     * A failed request is ignored, so the grid keeps whatever it showed before.
     */
    private IResponseCallback<CommodityTag> tagCallback = new IResponseCallback<CommodityTag>() {
        @Override
        public void onSuccess(CommodityTag response) {
            onTagsLoaded(response);
        }

        @Override
        public void onError(String errorMsg, int errorcode) {

        }

        public void onTagsLoaded(CommodityTag tag) {
            // A null or empty response also changes nothing, leaving the last height and tags in
            // place.
            if (tag != null && tag.getTag() != null
                    && tag.getTag().getList() != null
                    && tag.getTag().getList().size() > 0) {
                int size = tag.getTag().getList().size();
                GridLayoutManager lm = new GridLayoutManager(getContext(), spanCountFor(size));
                setLayoutManager(lm);
                List<TagInfo> list = tag.getTag().getList();
                // Height is one 80dp row per started row of tags
                int rows = list.size() / spanCountFor(size) +
                        ((list.size() % spanCountFor(size) > 0) ? 1 : 0);
                int height = AppUtils.dpToPx(getContext(), 80) * rows;
                // Needs existing layout params. The view is attached when loadTags runs from
                // onAttachedToWindow.
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = height;
                setLayoutParams(params);
                setData(tag.getTag().getList());
            }
        }
    };

    /**
     * Prefers 4, then 3, then 2 columns, whichever divides size evenly, and otherwise uses 3. So 8
     * gives 4, 6 gives 3, 10 gives 2, 7 gives 3 with a partial last row, and 0 gives 4.
     */
    public int spanCountFor(int size) {
        int columns;
        if (size % 4 == 0) {
            columns = 4;
        } else if (size % 3 == 0) {
            columns = 3;
        } else if (size % 2 == 0) {
            columns = 2;
        } else {
            columns = 3;
        }
        return columns;
    }

    private void initGridLayout() {
        GridLayoutManager lm = new GridLayoutManager(getContext(), 4);
        setLayoutManager(lm);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reloads on every attach, so each reattach costs one request.
        loadTags();
    }

    public void loadTags() {
        CommodityApi.getCommodityTag(tagCallback);
    }

    private class TagAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;
        private Context context;

        public TagAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return tags.size();
        }

        public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TagViewHolder holder;
            View view = inflater.inflate(R.layout.item_commodity_label, parent, false);
            holder = new TagViewHolder(view);
            holder.icon = (ImageView) view.findViewById(R.id.iv_label);
            holder.title = (TextView) view.findViewById(R.id.tv_title);
            holder.wrapper = view.findViewById(R.id.wrapper);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // The cast holds because onCreateViewHolder always returns a TagViewHolder.
            bindTagHolder((TagViewHolder) holder, position);
        }

        public void bindTagHolder(TagViewHolder holder, int position) {
            final TagInfo tagInfo = tags.get(position);
            holder.title.setText(tagInfo.getTagname());
            // Clears any compound drawables left on the title.
            holder.title.setCompoundDrawables(null, null, null, null);
            // INVISIBLE rather than GONE keeps the icon's space, so titles line up in cells
            // without an image.
            if (tagInfo.getTagimg() != null) {
                holder.icon.setVisibility(VISIBLE);
                ImageLoader.loadImage(context, tagInfo.getTagimg(), holder.icon);
            } else {
                holder.icon.setVisibility(View.INVISIBLE);
            }

            // Set on each bind and captures this position's TagInfo, so a reused holder opens its
            // current tag.
            holder.wrapper.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    CategoryFragment categoryFragment = new CategoryFragment();
                    Bundle arguments = new Bundle();
                    arguments.putString("EXTRA_TITLE", tagInfo.getTagname());
                    arguments.putInt("EXTRA_TAG_ID", tagInfo.getTagid());
                    categoryFragment.setArguments(arguments);

                    EventBus.getDefault().post(new OpenFragmentEvent(categoryFragment));
                }
            });
            // Only in the three-column layout: the first cell of each row (positions 0, 3, 6) gets
            // a 32dp left margin, the last (2, 5, 8) a 32dp right margin, and the middle cell
            // none. The casts require the wrapper's parent to be a LinearLayout. Other column
            // counts leave the margins untouched.
            if (spanCountFor(tags.size()) == 3) {
                if (position % 3 == 0) {
                    ((LinearLayout.LayoutParams) holder.wrapper.getLayoutParams()).setMargins(AppUtils.dpToPx(context, 32), 0, 0, 0);
                } else if ((position + 1) % 3 == 0) {
                    ((LinearLayout.LayoutParams) holder.wrapper.getLayoutParams()).setMargins(0, 0, AppUtils.dpToPx(context, 32), 0);
                } else {
                    ((LinearLayout.LayoutParams) holder.wrapper.getLayoutParams()).setMargins(0, 0, 0, 0);
                }
            }
        }


        public class TagViewHolder extends ViewHolder {
            ImageView icon;
            TextView title;
            View wrapper;

            public TagViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
