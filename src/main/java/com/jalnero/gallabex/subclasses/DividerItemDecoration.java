/*
 * Reserves room above every row but the first adapter position and paints the divider into that
 * gap; both methods use the drawable's intrinsic height, so the gap and the painted divider match.
 */
package com.jalnero.gallabex.subclasses;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the divider drawable, at its intrinsic height, between the rows of a vertical list.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    public DividerItemDecoration(Drawable divider) {
        mDivider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position 0 gets no gap, and neither does a view with no adapter position (-1).
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = mDivider.getIntrinsicHeight();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Starts at child 1, so no divider is drawn above the topmost child on screen; each
        // divider ends at the child's top minus its top margin and spans the padded width.
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int bottom = child.getTop() - ((RecyclerView.LayoutParams) child.getLayoutParams()).topMargin;
            mDivider.setBounds(left, bottom - mDivider.getIntrinsicHeight(), right, bottom);
            mDivider.draw(canvas);
        }
    }
}
