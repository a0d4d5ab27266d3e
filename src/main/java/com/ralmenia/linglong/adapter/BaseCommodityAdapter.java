package com.ralmenia.linglong.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's RecyclerView lists: one item layout per item type (inflated here and handed to
 * createViewHolder), header views above the items and footer views below them, an item-click
 * listener and a load-more listener that hears when the last item comes into view. On a grid,
 * headers and footers take a whole row and items getSpanSize columns.
 */
public abstract class BaseCommodityAdapter<T> extends RecyclerView.Adapter<BaseCommodityAdapter.BaseViewHolder> {
    /** View type of header i is TYPE_HEADER + i, of footer i TYPE_FOOTER + i. */
    private static final int TYPE_HEADER = 100000;
    private static final int TYPE_FOOTER = 200000;

    private final Context context;
    private final List<T> items;
    private final int[] layoutIds;
    private final List<View> headers = new ArrayList<View>();
    private final List<View> footers = new ArrayList<View>();
    private OnItemClickListener onItemClickListener;
    private OnLoadMoreListener onLoadMoreListener;

    public interface OnItemClickListener {
        /** position counts the items only, not the headers. */
        void onItemClick(View view, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /** layoutIds holds the item layout of each item type, in type order (0, 1, ...). */
    public BaseCommodityAdapter(Context context, List<T> items, int... layoutIds) {
        this.context = context;
        this.items = items != null ? items : new ArrayList<T>();
        this.layoutIds = layoutIds;
    }

    public abstract BaseViewHolder createViewHolder(ViewGroup parent, int viewType, View itemView);

    /** Binds the item at position (among the items) of the given item type. */
    public abstract void bindViewHolder(BaseViewHolder holder, T item, int position, int type);

    public int getItemTypeCount() {
        return layoutIds.length;
    }

    /** The item type of the item at position; types index the layouts given. */
    public int getItemType(int position) {
        return 0;
    }

    /** Columns taken on a grid by the item at position. */
    protected int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
        return 1;
    }

    public Context getContext() {
        return context;
    }

    /** The live list of items. */
    public List<T> getItems() {
        return items;
    }

    public int getCommodityCount() {
        return items.size();
    }

    public boolean isDataEmpty() {
        return items.isEmpty();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void addHeaderView(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        headers.add(view);
        notifyDataSetChanged();
    }

    public void addHeaderView(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
        addHeaderView(view);
    }

    /** The one header (none for null). */
    public void setHeaderView(View view) {
        headers.clear();
        if (view != null) {
            addHeaderView(view);
        } else {
            notifyDataSetChanged();
        }
    }

    /** The one footer (none for null). */
    public void setFooterView(View view) {
        footers.clear();
        if (view != null) {
            footers.add(view);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    @Override
    public int getItemCount() {
        return headers.size() + items.size() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return TYPE_HEADER + position;
        }
        position -= headers.size();
        if (position >= items.size()) {
            return TYPE_FOOTER + position - items.size();
        }
        return getItemType(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= TYPE_FOOTER) {
            return new BaseViewHolder(footers.get(viewType - TYPE_FOOTER), this);
        }
        if (viewType >= TYPE_HEADER) {
            return new BaseViewHolder(headers.get(viewType - TYPE_HEADER), this);
        }
        int layoutId = layoutIds[viewType >= 0 && viewType < layoutIds.length ? viewType : 0];
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return createViewHolder(parent, viewType, itemView);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        position -= headers.size();
        if (position < 0 || position >= items.size()) {
            return;
        }
        // A row that is itself a list (the shop's category grid) takes no click listener: Android
        // refuses one on an AdapterView, and its cells have their own.
        if (onItemClickListener != null && !(holder.itemView instanceof AdapterView)) {
            holder.itemView.setOnClickListener(holder);
        }
        bindViewHolder(holder, items.get(position), position, getItemType(position));
        if (position == items.size() - 1 && onLoadMoreListener != null) {
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    onLoadMoreListener.onLoadMore();
                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int item = position - headers.size();
                    if (item < 0 || item >= items.size()) {
                        return grid.getSpanCount();
                    }
                    return BaseCommodityAdapter.this.getSpanSize(grid, item);
                }
            });
        }
    }

    /** Holder of one row; tells the adapter's item-click listener of clicks on its row. */
    public static class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final BaseCommodityAdapter<?> adapter;

        public BaseViewHolder(View itemView, BaseCommodityAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition() - adapter.headers.size();
            if (adapter.onItemClickListener != null && position >= 0) {
                adapter.onItemClickListener.onItemClick(v, position);
            }
        }
    }
}
