package com.ralmenia.linglong.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * RecyclerView decoration that puts gaps of one size between items and paints them in one colour.
 * In a horizontal list the gap is on the right of each item; otherwise it is below each item and,
 * in a grid (Grid or StaggeredGrid layout manager), between columns, with startEdge and endEdge
 * at the left and right of each row. The first headerCount items get no gaps.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final Paint paint = new Paint();
    private final Rect bounds = new Rect();
    protected int size;
    protected int startEdge;
    protected int endEdge;
    protected int headerCount;
    /** Items from this position on (a footer) get no gaps; 0 means all items get them. */
    protected int itemCount;

    public DividerDecoration(int orientation) {
        this(orientation, null, 0, 0, 0);
    }

    /**
     * @param orientation LinearLayoutManager.HORIZONTAL, or any other value for vertical lists and grids
     * @param color       "#RRGGBB", or null for gaps that are not painted
     */
    public DividerDecoration(int orientation, String color, int size, int startEdge, int endEdge) {
        this.orientation = orientation;
        this.size = size;
        this.startEdge = startEdge;
        this.endEdge = endEdge;
        paint.setColor(color == null ? Color.TRANSPARENT : Color.parseColor(color));
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < headerCount || position < 0 || (itemCount > 0 && position >= itemCount)) {
            return;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        int spanCount = 1;
        int spanIndex = 0;
        int spanSize = 1;
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            spanCount = ((GridLayoutManager) manager).getSpanCount();
            spanIndex = params.getSpanIndex();
            spanSize = params.getSpanSize();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            spanCount = ((StaggeredGridLayoutManager) manager).getSpanCount();
            spanIndex = params.getSpanIndex();
            spanSize = params.isFullSpan() ? spanCount : 1;
        } else if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.right = size;
            return;
        }
        // Every column gives up the same width (share) to the edges and the gaps between columns.
        float share = (startEdge + endEdge + (spanCount - 1) * size) / (float) spanCount;
        outRect.left = Math.round(startEdge + spanIndex * (size - share));
        outRect.right = Math.round(share - startEdge - (spanIndex + spanSize - 1) * (size - share));
        outRect.bottom = size;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (paint.getAlpha() == 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, bounds);
            canvas.drawRect(bounds.left, bounds.top, bounds.right, child.getTop(), paint);
            canvas.drawRect(bounds.left, child.getBottom(), bounds.right, bounds.bottom, paint);
            canvas.drawRect(bounds.left, child.getTop(), child.getLeft(), child.getBottom(), paint);
            canvas.drawRect(child.getRight(), child.getTop(), bounds.right, child.getBottom(), paint);
        }
    }
}
